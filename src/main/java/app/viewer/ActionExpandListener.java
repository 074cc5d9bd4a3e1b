package app.viewer;

import android.view.MenuItem;
import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;

import app.dispatch.TaskRunner;

// Hides the page's extra views while the search action is expanded and
// restores them when it collapses.
public final class ActionExpandListener implements MenuItem.OnActionExpandListener {
    public ActionExpandListener(HtmlViewPage page) {
        this.page = page;
    }

    public final HtmlViewPage page;

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        HtmlViewPage page = this.page;
        page.hideOverlays = false;
        page.resetSearch();
        page.updateSymbolBar();
        // Reapplies currentMode, since expanding hid the cards whatever the mode was.
        page.hideSearchPanel();
        page.updateAdVisibility(page.currentTab);
        // Returning true lets the action view collapse; false would keep it expanded.
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        HtmlViewPage page = this.page;
        // Set before any view is hidden.
        page.hideOverlays = true;

        // 1. Hide the two action cards
        if (page.sourceActions != null) page.sourceActions.setVisibility(View.GONE);
        if (page.previewActions != null) page.previewActions.setVisibility(View.GONE);

        // 2. Hide Ad Banner
        if (page.adView != null) page.adView.setVisibility(View.GONE);

        // 3. Continue once the search view has processed its pending work
        page.searchView.post(new TaskRunner(19, this));

        // Returning true allows the expansion.
        return true;
    }
}
