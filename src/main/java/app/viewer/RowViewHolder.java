/*
 * Plain RecyclerView holder that only caches a row's three text views and divider, with no click
 * handling.
 */
package app.viewer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsator.htmlviewer.R;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public final View dividerView;
    public final TextView detailView;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * Each view is found once here, so binding avoids repeated lookups.
     */
    public RowViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.text1);
        this.subtitleView = view.findViewById(R.id.text2);
        this.detailView = view.findViewById(R.id.text3);
        this.dividerView = view.findViewById(R.id.divider);
    }
}
