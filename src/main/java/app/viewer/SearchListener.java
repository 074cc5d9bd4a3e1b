package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.R;

import app.tasks.TaskRunner;
import fragments.DialogHost;
import inspector.InspectedElement;
import search.QueryTextListener;

public final class SearchListener implements InspectorListener, QueryTextListener {
    public final HtmlViewPage page;

    public SearchListener(HtmlViewPage page) {
        this.page = page;
    }

    @Override // app.viewer.InspectorListener
    public void onReady() {
        if (this.page.attachmentActionCard != null) {
            this.page.tintTabContents(this.page.attachmentActionCard.findViewById(R.id.settingsSearchView));
        }
        if (this.page.statusText != null) {
            this.page.statusText.setVisibility(this.page.currentViewMode == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override // app.viewer.InspectorListener
    public void onDeactivated() {
        if (this.page.attachmentActionCard != null) {
            this.page.tintTabContents(this.page.attachmentActionCard.findViewById(R.id.settingsSearchView));
        }
        if (this.page.statusText != null) {
            this.page.statusText.setVisibility(View.GONE);
        }
    }

    @Override // app.viewer.InspectorListener
    public void onElementSelected(InspectedElement elem) {
        if (this.page.isAttached()) {
            DialogHost fragment = this.page.dialogHost;
            if (fragment == null || !fragment.isStateSaved()) {
                String url = this.page.websiteUrl;
                if (url == null) {
                    url = null;
                }
                ElementInspectorDialog.createForElement(elem, url).show(this.page.getDialogHost(), "element_inspector");
            }
        }
    }

    @Override // search.QueryTextListener
    public void onQueryTextChange(String newText) {
        HtmlViewPage page = this.page;
        page.cancelPendingHide();
        if (newText.isEmpty()) {
            page.resetSearchHighlights();
            return;
        }
        if (newText.length() >= 2) {
            int docLen = (page.currentViewMode == 1 && page.codeEditor != null)
                    ? page.codeEditor.getText().length()
                    : (page.sourceText != null ? page.sourceText.length() : 0);
            // search while typing, delayed, only for documents up to 256 KiB
            if (docLen <= 262144) {
                page.pendingHideTask = new TaskRunner(16, this, newText);
                page.mainHandler.postDelayed(page.pendingHideTask, 300L);
            }
        }
    }

    @Override // search.QueryTextListener
    public void onQueryTextSubmit(String query) {
        HtmlViewPage page = this.page;
        page.cancelPendingHide();
        page.webSearchActive = false;
        HtmlViewPage.performFind(page, query);
        page.searchView.clearFocus();
    }
}
