package app.viewer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsator.htmlviewer.HistoryFragment;
import com.ixsator.htmlviewer.R;

/**
 * Long press on a history row: starts the selection action mode (HistorySelectionCallback) if it is
 * not running, and toggles the row's selection.
 */
public final class HistoryRowLongClickListener implements View.OnLongClickListener {
    public final HistoryRowHolder holder;

    public HistoryRowLongClickListener(HistoryRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        HistoryFragmentHolder fragmentHolder = holder.adapter.selectionListener;
        int position = holder.getAbsoluteAdapterPosition();
        if (fragmentHolder == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        HistoryFragment fragment = fragmentHolder.fragment;
        if (fragment.actionMode == null) {
            fragment.actionMode = fragment.requireActivity().startActionMode(new HistorySelectionCallback(fragment));
            if (fragment.actionMode == null) {
                return false;
            }
        }
        fragment.adapter.toggleSelection(position);
        int selectedCount = fragment.adapter.getSelectedCount();
        if (selectedCount == 0) {
            fragment.actionMode.finish();
        } else {
            fragment.actionMode.setTitle(fragment.getResources().getQuantityString(R.plurals.selected_count, selectedCount, selectedCount));
        }
        return true;
    }
}
