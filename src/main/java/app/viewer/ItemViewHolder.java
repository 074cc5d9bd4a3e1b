/*
 * Holds the title, subtitle, root and icon views of one RecyclerView list row; the constructor
 * only passes the row view to the base class.
 */
package app.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public View rootView;
    public ImageView iconView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
