package app.viewer;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import com.ixsator.htmlviewer.RenderSafeWebView;

import app.ui.j_2;
import render.WebViewRecreatedListener;

public final class WebViewLoadCallback implements WebViewRecreatedListener, WebViewConsumer {

    public final PreviewFragment preview;

    public WebViewLoadCallback(PreviewFragment previewFragment) {
        this.preview = previewFragment;
    }

    @Override
    public void onWebViewRecreated(RenderSafeWebView renderSafeWebView) {
        this.preview.cancelPendingRender();
        if (this.preview.progressHelper != null) {
            this.preview.progressHelper.loading = false;
            this.preview.progressHelper.fadeOut();
            this.preview.progressHelper.dismissSnackbar();
        }
        this.preview.webView = renderSafeWebView.recreate();
        if (this.preview.webView != null && this.preview.u()) {
            this.preview.configureWebView();
            if (this.preview.viewMode == "desktop") {
                WebSettings webSettings = this.preview.webView.getSettings();
                webSettings.setUseWideViewPort(false);
                webSettings.setLoadWithOverviewMode(false);
                this.preview.webView.setInitialScale(100);
            }
            j_2 snackbarMake = DocumentUtils.createSnackbar(this.preview.X,
                    this.preview.p(2132018072), -2);
            if (snackbarMake != null) {
                snackbarMake.i(2132018073,
                        new PreviewClickListener(this.preview, 0));
                DocumentUtils.attachSnackbar(snackbarMake, this.preview.X);
                DocumentUtils.showSnackbar(snackbarMake);
            }
        }
    }

    @Override
    public void onLoadError() {
        this.preview.renderCurrentFile();
        new Handler(Looper.getMainLooper()).postDelayed(
                new PreviewTimeoutRunnable(this.preview, 2),
                1000L);
    }
}
