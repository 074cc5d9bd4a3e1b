package app.viewer;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of SuggestionAdapter (layout item_suggestion), kept as the row's tag. */
public final class SuggestionViewHolder {
    public ImageView icon;
    public TextView text;
    public TextView source;
}
