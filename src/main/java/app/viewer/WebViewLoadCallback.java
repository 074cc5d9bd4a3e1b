/*
 * Connects a PreviewFragment to two events. When handed a RenderSafeWebView, it cancels any
 * pending render, resets the progress helper and swaps in the recreated WebView. If that worked
 * and the fragment is attached, it reconfigures the view and shows a snackbar whose action
 * re-renders. A swipe refresh re-renders at once and posts a spinner stop one second later.
 */
package app.viewer;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsator.htmlviewer.RenderSafeWebView;

public final class WebViewLoadCallback implements SwipeRefreshLayout.OnRefreshListener, WebViewConsumer {

    public final PreviewFragment preview;

    public WebViewLoadCallback(PreviewFragment previewFragment) {
        this.preview = previewFragment;
    }

    @Override
    public void accept(RenderSafeWebView renderSafeWebView) {
        this.preview.cancelPendingRender();
        if (this.preview.progressHelper != null) {
            this.preview.progressHelper.isLoading = false;
            this.preview.progressHelper.fadeOut();
            this.preview.progressHelper.dismissSnackbar();
        }
        this.preview.webView = renderSafeWebView.recreate();
        if (this.preview.webView != null && this.preview.isAdded()) {
            this.preview.configureWebView();
            // Runs after configureWebView so the desktop settings override it: no wide viewport,
            // no overview mode, and a 100 percent initial scale.
            if ("desktop".equals(this.preview.viewMode)) {
                WebSettings webSettings = this.preview.webView.getSettings();
                webSettings.setUseWideViewPort(false);
                webSettings.setLoadWithOverviewMode(false);
                this.preview.webView.setInitialScale(100);
            }
            var snackbarMake = DocumentUtils.createSnackbar(this.preview.getView(),
                    this.preview.getString(2132018072), -2);
            if (snackbarMake != null) {
                snackbarMake.setAction(this.preview.getString(2132018073),
                        new PreviewClickListener(this.preview, 0));
                DocumentUtils.attachSnackbar(snackbarMake, this.preview.getView());
                DocumentUtils.showSnackbar(snackbarMake);
            }
        }
    }

    @Override
    public void onRefresh() {
        this.preview.renderCurrentFile();
        // The spinner is cleared after a fixed 1000 ms, whether or not loading has finished.
        new Handler(Looper.getMainLooper()).postDelayed(
                new PreviewTimeoutRunnable(this.preview, 2),
                1000L);
    }
}
