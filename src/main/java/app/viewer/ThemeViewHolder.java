/*
 * Holds the card, icon and title of one row; the constructor assigns none of them, so they stay
 * null until they are set from outside.
 */
package app.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

// Recycler ViewHolder - caches the three views of a row.
public final class ThemeViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView icon;
    public TextView title;

    public ThemeViewHolder(View itemView) {
        super(itemView);
    }
}
