/*
 * Chrome client shared by HtmlViewPage (mode 0) and PreviewFragment (any other mode). It throttles
 * console errors and turns load progress into UI updates. For HtmlViewPage, progress drives a
 * progress indicator that hides at 100. For PreviewFragment, progress is bucketed into four steps
 * on the fragment's ProgressIndicatorHelper, and its bar is animated.
 */
package app.viewer;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ixsator.htmlviewer.HtmlViewPage;

public final class WebViewChromeClient extends WebChromeClient {

    public final int mode;
    public final Fragment host;

    public WebViewChromeClient(int mode, Fragment host) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Start of the current one-second window for counting console errors; both modes share these
     * two fields.
     */
    public long lastErrorTimestamp = 0;
    public int errorCount = 0;
    @Override
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        if (mode == 0) {
            long now = System.currentTimeMillis();
            // A new window starts once more than 1000 ms have passed since the last start; a
            // message of any level can start it.
            if (now - lastErrorTimestamp > 1000) {
                errorCount = 0;
                lastErrorTimestamp = now;
            }
            if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                errorCount++;
                // Returning true marks the message as handled, so from the sixth error in a window
                // on, errors are swallowed. For example, seven errors within 400 ms let five
                // through and drop two.
                if (errorCount > 5) return true;
            }
            return super.onConsoleMessage(cm);
        } else {
            long now = System.currentTimeMillis();
            if (now - lastErrorTimestamp > 1000) {
                errorCount = 0;
                lastErrorTimestamp = now;
            }
            if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                errorCount++;
                if (errorCount > 5) return true;
            }
            return super.onConsoleMessage(cm);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int p) {

        if (mode == 0) {
            HtmlViewPage page = (HtmlViewPage) host;
            if (page.progressIndicator != null) {
                page.progressIndicator.setProgress(p);

                // Below 100, the indicator is shown if it was hidden; at 100 it is hidden.
                if (p < 100) {
                    if (page.progressIndicator.getVisibility() == View.GONE) {
                        page.progressIndicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    page.progressIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            super.onProgressChanged(view, p);
            ProgressIndicatorHelper stepper = ((PreviewFragment) host).progressHelper;
            // Progress is ignored unless the helper exists and is in its loading state.
            if (stepper == null || !stepper.isLoading) return;

            int nextState;
            // Steps by progress: 0–24 gives 1, 25–59 gives 2, 60–89 gives 3, and 90 or more gives
            // 4; for example, p=70 gives step 3.
            if (p < 25) nextState = 1;
            else if (p < 60) nextState = 2;
            else if (p < 90) nextState = 3;
            else nextState = 4;

            // updateState runs only when the step changes, while the bar is animated on every
            // progress report.
            if (nextState != stepper.state) {
                stepper.updateState(nextState);
            }

            stepper.animateProgressBar(p);
        }
    }
}
