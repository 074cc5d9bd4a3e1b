/*
 * Runs one of three delayed steps for a PreviewFragment: stop a load that took too long and show
 * an error whose action re-renders, re-render the current file, or end the swipe-to-refresh
 * spinner. Type 2 and any unknown type take the spinner branch.
 */
package app.viewer;

import android.util.Log;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PreviewTimeoutRunnable implements Runnable {

    private static final int TIMEOUT_STOP         = 0;
    private static final int TIMEOUT_RETRY        = 1;
    private static final int CANCELLATION_FINISH  = 2;

    public final PreviewFragment preview;
    public final int runnableType;

    public PreviewTimeoutRunnable(PreviewFragment preview, int type) {
        this.preview      = preview;
        this.runnableType = type;
    }

    @Override
    public void run() {
        switch (runnableType) {
            case TIMEOUT_STOP:
                WebView webViewStop = preview.webView;
                if (webViewStop != null) webViewStop.stopLoading();
                if (preview.progressHelper != null) {
                    // The retry action is another instance of this class with TIMEOUT_RETRY, so
                    // tapping it calls renderCurrentFile; the 3 is passed through to showError.
                    preview.progressHelper.showError(3,
                            new PreviewTimeoutRunnable(preview, TIMEOUT_RETRY));
                }
                Log.w("PreviewFragment", "Loading timeout after 30 seconds");
                break;

            case TIMEOUT_RETRY:
                preview.renderCurrentFile();
                break;

            case CANCELLATION_FINISH:
            default:
                SwipeRefreshLayout swipe = preview.swipeRefresh;
                if (swipe != null) swipe.setRefreshing(false);
                break;
        }
    }
}
