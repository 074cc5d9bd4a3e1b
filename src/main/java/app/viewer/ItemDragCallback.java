/*
 * Lets the user reorder FileTreeAdapter rows by dragging them up or down. onMove swaps items in
 * the adapter's list and reports the move. clearView then ends the drag by restoring the saved
 * elevation, zeroing the offsets and rebinding every row.
 */
package app.viewer;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public final class ItemDragCallback extends ItemTouchHelper.Callback {
    public final FileTreeAdapter adapter;

    public ItemDragCallback(FileTreeAdapter adapter) {
        this.adapter = adapter;
    }

    // Rows are dragged up and down; nothing is swiped.
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    // Moves the dragged row's item to the target's place, so the adapter's order is the order shown.
    @Override
    public final boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
        // A negative position means the holder is no longer bound to an item, so the move is
        // refused.
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        if (from < 0 || to < 0) {
            return false;
        }
        Collections.swap((ArrayList) this.adapter.items, from, to);
        this.adapter.notifyItemMoved(from, to);
        return true;
    }

    /**
     * Left empty because getMovementFlags allows no swipe direction.
     */
    @Override
    public final void onSwiped(ViewHolder viewHolder, int direction) {
    }

    // Restores the elevation saved while dragging and resets the item's offset.
    @Override
    public final void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        Object tag = view.getTag(2131362256);
        if (tag instanceof Float) {
            float floatValue = (Float) tag;
            ViewCompat.setElevation(view, floatValue);
        }
        view.setTag(2131362256, null);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        FileTreeAdapter fileTreeAdapter = this.adapter;
        int size = ((ArrayList) fileTreeAdapter.items).size();
        // The whole range is rebound with no payload once the drop ends, so every row is redrawn
        // for its final place.
        fileTreeAdapter.notifyItemRangeChanged(0, size, null);
    }
}
