package app.viewer;

import android.view.View;

import java.util.ArrayList;

import recyclerview.Callback;
import recyclerview.ViewHolder;

public final class ItemDragCallback extends Callback {
    public final FileTreeAdapter adapter;

    public ItemDragCallback(FileTreeAdapter adapter) {
        this.adapter = adapter;
        a = -1;
    }

    // Restores the elevation saved while dragging and resets the item's offset.
    public final void clearView(ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        Object tag = view.getTag(2131362256);
        if (tag instanceof Float) {
            float floatValue = (Float) tag;
            P.C_2.k(view, floatValue);
        }
        // Cleared so the next drag saves a fresh elevation.
        view.setTag(2131362256, null);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        FileTreeAdapter fileTreeAdapter = this.adapter;
        int size = ((ArrayList) fileTreeAdapter.items).size();
        // All rows are rebound after a drop, not just the moved one.
        fileTreeAdapter.mObservable.notifyItemRangeChanged(0, size, null);
    }
}
