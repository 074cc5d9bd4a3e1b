/*
 * Connects an HtmlViewPage to inspector events and to its SearchView, reading and updating the
 * page's fields directly. When the inspector becomes ready or is deactivated, the inspector button
 * and hint are refreshed, and selecting an element opens an inspector dialog. Typed queries are
 * debounced through one pending task on the page's handler, while a submitted query runs a find at
 * once.
 */
package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.R;

import app.tasks.TaskRunner;
import androidx.fragment.app.FragmentManager;
import model.ElementInfo;
import androidx.appcompat.widget.SearchView;

public final class SearchListener implements InspectorListener, SearchView.OnQueryTextListener {
    public final HtmlViewPage page;

    public SearchListener(HtmlViewPage page) {
        this.page = page;
    }

    @Override // app.viewer.InspectorListener
    public void onReady() {
        if (this.page.previewActions != null) {
            this.page.updateInspectorButton(this.page.previewActions.findViewById(R.id.settingsSearchView));
        }
        if (this.page.inspectorHint != null) {
            // The hint is visible only while tab 2 is current, and onDeactivated always hides it.
            this.page.inspectorHint.setVisibility(this.page.currentTab == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override // app.viewer.InspectorListener
    public void onDeactivated() {
        if (this.page.previewActions != null) {
            this.page.updateInspectorButton(this.page.previewActions.findViewById(R.id.settingsSearchView));
        }
        if (this.page.inspectorHint != null) {
            this.page.inspectorHint.setVisibility(View.GONE);
        }
    }

    @Override // app.viewer.InspectorListener
    public void onElementSelected(ElementInfo elem) {
        if (this.page.isAdded()) {
            FragmentManager fragment = this.page.getChildFragmentManager();
            // The dialog is skipped once the fragment state is saved, because FragmentManager
            // rejects a committed transaction after state save.
            if (fragment == null || !fragment.isStateSaved()) {
                String url = this.page.website;
                if (url == null) {
                    url = null;
                }
                ElementInspectorDialog.createForElement(elem, url).show(fragment, "element_inspector");
            }
        }
    }

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public boolean onQueryTextChange(String newText) {
        HtmlViewPage page = this.page;
        // Each keystroke cancels the earlier pending search, so only text left unchanged for 300
        // ms is searched. A single character cancels without scheduling anything.
        page.cancelPendingTask();
        if (newText.isEmpty()) {
            page.resetSearch();
            return true;
        }
        if (newText.length() >= 2) {
            // This is the length of the text on screen: the code editor on tab 1, otherwise the
            // source text, or 0 when neither exists. For example, 300,000 chars exceeds 262,144,
            // so only a submit searches.
            int docLen = (page.currentTab == 1 && page.codeEditor != null)
                    ? page.codeEditor.getText().length()
                    : (page.sourceText != null ? page.sourceText.length() : 0);
            // search while typing, delayed, only for documents up to 256 KiB
            if (docLen <= 262144) {
                page.pendingTask = new TaskRunner(16, this, newText);
                page.handler.postDelayed(page.pendingTask, 300L);
            }
        }
        return true;
    }

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public boolean onQueryTextSubmit(String query) {
        HtmlViewPage page = this.page;
        page.cancelPendingTask();
        // A submit cancels any delayed search and clears webSearchActive before the find runs
        // immediately.
        page.webSearchActive = false;
        HtmlViewPage.performFind(page, query);
        page.searchView.clearFocus();
        return true;
    }
}
