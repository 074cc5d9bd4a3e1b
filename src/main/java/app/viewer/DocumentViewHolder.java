/*
 * Holds the views of one document card for a list adapter. The constructor only passes the item
 * view up, so every field stays null until the binding code assigns it.
 */
package app.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

public final class DocumentViewHolder extends z0.d0_2 {
    public TextView dateText;
    public ImageView favoriteIcon;
    public TextView pageText;
    public MaterialCardView cardView;
    public ImageView menuIcon;
    public ImageView thumbnailView;
    public TextView titleText;

    public TextView sizeText;

    public DocumentViewHolder(View view) {
        super(view);
    }
}
