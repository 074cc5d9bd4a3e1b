package app.viewer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsator.htmlviewer.HistoryFragment;

/**
 * Long press on a history row: starts the selection action mode (HistorySelectionCallback) if it is
 * not running; the row's click then toggles the row's selection.
 */
public final class HistoryRowLongClickListener implements View.OnLongClickListener {
    public final HistoryRowHolder holder;

    public HistoryRowLongClickListener(HistoryRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        HistoryFragmentHolder fragmentHolder = holder.adapter.selectionListener;
        if (fragmentHolder == null || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
        HistoryFragment fragment = fragmentHolder.fragment;
        if (fragment.actionMode == null) {
            fragment.actionMode = fragment.requireActivity().startActionMode(new HistorySelectionCallback(fragment));
        }
        holder.onClick(v);
        return true;
    }
}
