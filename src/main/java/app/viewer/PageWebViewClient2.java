/*
 * WebViewClient for HtmlViewPage. It applies the page's text zoom when loading ends, schedules the
 * delayed checks in PageLoadRunnable, and routes resource requests through the page's import
 * session first. It keeps the last inspector runnable, so repeated page loads replace one pending
 * re-activation instead of stacking them.
 */
package app.viewer;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsator.htmlviewer.HtmlViewPage;

import loader.ImportProgress;

public final class PageWebViewClient2 extends WebViewClient {

    public final HtmlViewPage page;
    public final Handler handler;
    public PageLoadRunnable pendingRunnable;


    public PageWebViewClient2(HtmlViewPage page)
    {
        // Bound to the main looper so posted runnables run on the UI thread, where the WebView is
        // used.
        this.handler = new Handler(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        HtmlViewPage p = page;
        ZoomLevel zoomController = p.zoomController;

        if (zoomController != null) {
            // The zoom is taken relative to 14: zoom 21 gives a factor of 1.5 and text zoom 150,
            // and zoom 14 gives 100.
            float factor = zoomController.zoom / 14.0f;
            int percent = Math.round(factor * 100.0f);
            view.getSettings().setTextZoom(percent);
        }

        // check the cache session once the page has had time to settle
        new Handler().postDelayed(new PageLoadRunnable(this,0),1200);

        ElementInspector inspector = p.inspector;
        if (inspector != null && inspector.active) {
            // Removing the previous runnable means only the last load finished within 300 ms
            // re-activates the inspector.
            if (this.pendingRunnable != null) {
                this.handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = new PageLoadRunnable(this,1);
            handler.postDelayed(pendingRunnable, 300);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        ImportProgress cacheSession = page.importProgress;
        if (cacheSession != null) {
            // A non-null response from the session is served instead of the normal load; null
            // falls back to the default handling.
            WebResourceResponse response = cacheSession.intercept(request.getUrl());
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
