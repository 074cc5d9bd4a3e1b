package app.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The constructor leaves every view field null. The code that binds the holder assigns them.
 */
public final class ItemViewHolder extends z0.d0_2 {
    public TextView titleView;
    public TextView subtitleView;
    public View rootView;
    public ImageView iconView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
