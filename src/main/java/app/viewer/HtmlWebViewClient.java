/*
 * Handles page events for the WebView of a SourcePreviewLoader. Each finished page hides the
 * loader's progress after one second and runs TaskRunner kind 27 after 1.2 s. The first finished
 * page without a prior error triggers an in-app review request. Resource requests go first to the
 * loader's ImportProgress listener and reach the default handling only when it returns no
 * response.
 */
package app.viewer;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dispatch.TaskRunner;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.InAppReviewManager;
import loader.ImportProgress;

public final class HtmlWebViewClient extends WebViewClient {
    public final SourcePreviewLoader host;
    public boolean pageFinished = false;
    public boolean errorReceived = false;

    public HtmlWebViewClient(SourcePreviewLoader sourcePreviewLoader) {
        this.host = sourcePreviewLoader;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        SourcePreviewLoader sourcePreviewLoader = this.host;
        new Handler().postDelayed(sourcePreviewLoader::hideProgress, 1000);
        // pageFinished stays true afterwards, so each client requests a review at most once. An
        // error received before the first finish blocks the request for good.
        if (!this.pageFinished && !this.errorReceived) {
            this.pageFinished = true;
            Activity activity = sourcePreviewLoader.activity;
            InAppReviewManager.getInstance(activity).requestReview(activity, 2);
        }
        new Handler().postDelayed(new TaskRunner(27, this), 1200L);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        this.errorReceived = true;
        HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
        if (htmlViewPage != null) {
            htmlViewPage.hideProgress();
        }
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse response;
        ImportProgress importProgress = this.host.listener;
        // With no listener, or a null response from it, the request falls through to normal
        // WebView loading.
        if (importProgress != null && (response = importProgress.intercept(webResourceRequest.getUrl())) != null) {
            return response;
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }
}
