/*
 * Drives the multi-select action mode on the history list. Creating it inflates the delete menu. A
 * delete tap turns the adapter's selected positions into entries, removes each one from its store
 * and refreshes the list. Tearing the mode down clears the selection and drops the fragment's
 * actionMode reference. Both the delete path and the teardown empty the adapter's
 * selectedPositions set.
 */
package app.viewer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ixsator.htmlviewer.HistoryFragment;
import com.ixsator.htmlviewer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// Action mode for selecting history entries; the delete item removes the
// selected entries and finishes the action mode.
public final class HistorySelectionCallback implements ActionMode.Callback {
    public final HistoryFragment fragment;

    public HistorySelectionCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        HistoryFragment frag = this.fragment;
        if (itemId == R.id.delete) {
            SelectableHistoryAdapter adapter = frag.adapter;
            List<HistoryEntry> items = adapter.items;
            List<HistoryEntry> list = new ArrayList<>();
            // A HashSet has no set iteration order, so the entries may be collected and deleted in
            // any order.
            for (int position : (HashSet<Integer>) adapter.selectedPositions) {
                // Skip positions outside the current list.
                if (position >= 0 && position < items.size()) {
                    list.add(items.get(position));
                }
            }
            if (!list.isEmpty()) {
                SQLiteOpenHelper historyDb = new HistoryDatabaseHelper(frag.getActivity());
                for (HistoryEntry item : list) {
                    boolean isFile = item.isFile;
                    String address = item.url;
                    // File entries are removed through the recent-files store; any other entry is
                    // deleted from the "history" table by its address, and the database is opened
                    // and closed for each entry.
                    if (isFile) {
                        FileOpenUtils.removeRecentFile(frag.getActivity(), address);
                    } else {
                        SQLiteDatabase db = historyDb.getWritableDatabase();
                        db.delete("history", "address = ?", new String[]{address});
                        db.close();
                    }
                }
                historyDb.close();
                SelectableHistoryAdapter adapter2 = frag.adapter;
                adapter2.selectedPositions.clear();
                adapter2.notifyDataSetChanged();
                frag.refreshHistory();
            }
            // The action mode finishes even when no valid entry was selected, which triggers
            // onDestroyActionMode and its cleanup.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.deletemenu, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        SelectableHistoryAdapter adapter = this.fragment.adapter;
        adapter.selectedPositions.clear();
        adapter.notifyDataSetChanged();
        this.fragment.actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }
}
