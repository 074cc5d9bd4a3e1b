package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.RenderSafeWebView;
import com.ixsator.htmlviewer.WebViewAct;

/**
 * Callbacks for WebViewAct: replacing the web view, reloading, and acting on the boolean result
 * for pendingUrl.
 */
public final class WebViewCallbacks implements d.b_2, J0.i, WebViewConsumer, J0.j_2 {
    public final WebViewAct activity;

    public WebViewCallbacks(WebViewAct activity) {
        this.activity = activity;
    }

    @Override
    public void accept(RenderSafeWebView oldWebView) {
        // The URL is read before the old view is replaced, so it can be kept in lastUrl.
        String currentUrl = oldWebView.getUrl();

        // The inspector is stopped only when it is active on an active screen, but it is dropped
        // in every case.
        if (activity.inspector != null && activity.inspector.active && activity.isActive()) {
            activity.stopInspector();
        }

        activity.inspector = null;
        activity.webView = oldWebView.recreate();

        if (activity.webView != null && activity.isActive()) {
            activity.showContent();

            if (activity.swipeRefresh != null) {
                activity.swipeRefresh.setRefreshing(false);
            }

            if (activity.progressView != null) {
                activity.progressView.setVisibility(View.GONE);
            }

            activity.lastUrl = currentUrl;

            boolean isValidUrl = currentUrl == null || currentUrl.isEmpty() || currentUrl.startsWith("about:");
            boolean hasFallback = activity.websiteUrl == null || activity.websiteUrl.isEmpty();
            boolean hasErrorPage = activity.errorView != null;

            // Nothing is loaded when the URL is blank or about:, websiteUrl is empty and there is
            // no error view.
            if (isValidUrl && hasFallback && !hasErrorPage) {
                return;
            }

            // From load stage 7 on the page is made ready at once. Before that it is only marked
            // for refresh.
            if (activity.loadStage >= 7) {
                activity.onPageReady();
            } else {
                activity.needsRefresh = true;
            }
        }
    }

    @Override
    public void b() {
        if (activity.webView != null) {
            activity.webView.reload();
        }
    }

    @Override
    public void d(Object result) {
        Boolean confirmed = (Boolean) result;
        String pendingUrl = activity.pendingUrl;
        // pendingUrl is cleared first, so each result is used at most once, even when it then goes
        // unused.
        activity.pendingUrl = null;

        if (pendingUrl == null || activity.webView == null || !activity.isActive()) {
            return;
        }

        // A false result shows a snackbar instead of loading.
        if (confirmed) {
            activity.webView.loadUrl(pendingUrl);
        } else if (activity.contentView != null) {
            HtmlViewPage.showSnackbar(activity.contentView);
        }
    }
}
