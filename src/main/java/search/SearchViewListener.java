package search;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import app.tasks.TaskRunner;
import app.viewer.EditorFragment;

/**
 * The code editor's search menu item: expanding it focuses the search box and shows the keyboard
 * (app.tasks.TaskRunner kind 12); collapsing it clears the search highlights.
 */
public final class SearchViewListener implements MenuItem.OnActionExpandListener {
    public final EditorFragment fragment;
    public final SearchView searchView;

    public SearchViewListener(EditorFragment fragment, SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        searchView.post(new TaskRunner(12, this, searchView));
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        fragment.stopSearch2();
        return true;
    }
}
