/*
 * Debounces the code editor's search box. Each change cancels the runnable still pending in the
 * fragment's interactionHelper and posts a new one 300 ms later, so only the query typed last
 * before a pause runs. Submitting cancels the pending one and searches at once.
 */
package editor;

import androidx.appcompat.widget.SearchView;

import app.tasks.TaskRunner;
import app.viewer.EditorFragment;

/**
 * The code editor's search box: each change of the query searches the editor (app.tasks.TaskRunner
 * kind 11) a moment after typing stops; an empty query clears the search.
 */
public final class QueryListener implements SearchView.OnQueryTextListener {
    public final EditorFragment fragment;
    public final SearchView searchView;

    public QueryListener(EditorFragment fragment, SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        EditorFragment frag = this.fragment;
        // Without this removal, every earlier keystroke's search would still run once its delay
        // ends.
        if (frag.interactionHelper != null) frag.handler.removeCallbacks(frag.interactionHelper);
        frag.interactionHelper = null;
        if (query == null || query.isEmpty()) {
            frag.stopSearch2();
            return true;
        }
        frag.interactionHelper = new TaskRunner(11, this, query);
        frag.handler.postDelayed(frag.interactionHelper, 300);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        EditorFragment frag = this.fragment;
        if (frag.interactionHelper != null) frag.handler.removeCallbacks(frag.interactionHelper);
        frag.interactionHelper = null;
        // Submit runs the search directly, without the delay, and an empty query does nothing
        // here.
        if (query != null && !query.isEmpty()) new TaskRunner(11, this, query).run();
        searchView.clearFocus();
        return true;
    }
}
