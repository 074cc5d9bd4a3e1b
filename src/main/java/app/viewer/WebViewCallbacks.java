/*
 * Gathers five WebViewAct callbacks into one object that reads and writes the activity's fields.
 * accept replaces a WebView with a recreated one and reloads its page, and onRefresh reloads on a
 * pull. onActivityResult loads or refuses the pending URL according to a Boolean result, and the
 * last two methods connect the refresh layout and the overflow popup.
 */
package app.viewer;

import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dispatch.ActionHandler;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.RenderSafeWebView;
import com.ixsator.htmlviewer.WebViewAct;

public final class WebViewCallbacks implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener, WebViewConsumer, SwipeRefreshLayout.OnChildScrollUpCallback, PopupMenu.OnMenuItemClickListener {
    public final WebViewAct activity;

    public WebViewCallbacks(WebViewAct activity) {
        this.activity = activity;
    }

    @Override
    public void accept(RenderSafeWebView oldWebView) {
        // The URL is read before recreate so it can be stored in lastUrl afterwards.
        String currentUrl = oldWebView.getUrl();

        // The inspector belonged to the old view, so it is turned off and then dropped.
        if (activity.elementInspector != null && activity.elementInspector.active && activity.isAdded()) {
            activity.elementInspector.deactivate();
        }

        activity.elementInspector = null;
        activity.webView = oldWebView.recreate();

        if (activity.webView != null && activity.isAdded()) {
            activity.configureWebView();

            if (activity.swipeRefresh != null) {
                activity.swipeRefresh.setRefreshing(false);
            }

            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }

            activity.lastUrl = currentUrl;

            // Nothing is reloaded when the URL is blank or starts with about:, websiteUrl is empty
            // and fromFile is null. For example, "about:blank" with websiteUrl "" and fromFile
            // null returns here without calling onPageReady.
            boolean isValidUrl = currentUrl == null || currentUrl.isEmpty() || currentUrl.startsWith("about:");
            boolean hasFallback = activity.websiteUrl == null || activity.websiteUrl.isEmpty();
            boolean hasErrorPage = activity.fromFile != null;

            if (isValidUrl && hasFallback && !hasErrorPage) {
                return;
            }

            // When the activity is not resumed, the reload waits, flagged by needsRefresh.
            if (activity.isResumed()) {
                activity.onPageReady();
            } else {
                activity.needsRefresh = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (activity.webView != null) {
            activity.webView.reload();
        }
    }

    @Override
    public void onActivityResult(Object result) {
        Boolean confirmed = (Boolean) result;
        String pendingUrl = activity.pendingUrl;
        // pendingUrl is cleared before the checks, so each result uses it up once, even when the
        // view is gone.
        activity.pendingUrl = null;

        if (pendingUrl == null || activity.webView == null || !activity.isAdded()) {
            return;
        }

        if (confirmed) {
            activity.webView.loadUrl(pendingUrl);
        } else if (activity.contentContainer != null) {
            HtmlViewPage.showSnackbar(activity.contentContainer);
        }
    }

    /** The WebView sits inside the refresh layout's child, so pull-to-refresh asks the WebView. */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return activity.webView != null && activity.webView.canScrollVertically(-1);
    }

    /** Item handler of the browser's overflow popup (WebViewActionListener action 6). */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Hands the item to ActionHandler with code 0 and a null first argument, and returns its
        // result.
        return new ActionHandler(0, this).onMenuItemSelected(null, item);
    }
}
