/*
 * Serves two RecyclerView lists from one adapter, with d choosing the mode: 0 for history rows
 * built from a Context, 1 for language cards built from label and tag arrays. The generic fields
 * change meaning with the mode: in mode 0, e is the LayoutInflater, f the Context and g the list
 * of HistoryEntry; in mode 1, e holds the shown labels, f the matching tags and g the selected
 * tag. getItemCount, onCreateViewHolder and onBindViewHolder all switch on d, so a new mode needs
 * a case in all three.
 */
package app.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.ActionClickListener;

import com.google.android.material.card.MaterialCardView;
import com.ixsator.htmlviewer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int d;
    public final Object e;
    public final Object f;
    public Object g;
    public Object callback;
    public ItemListAdapter(Context c) {
        this.d = 0;
        // Mode 0 starts with an empty list, so the count is zero until entries are put into g.
        this.g = new ArrayList<HistoryEntry>();
        this.f=c;
        this.e = LayoutInflater.from(c);
    }
    public ItemListAdapter(String[] values, String[] tags, String currentLanguage, StringResultListener listener) {
        this.d = 1;
        this.e = values;
        this.f = tags;
        this.g = currentLanguage;
        this.callback = listener;
    }
    @Override
    public int getItemCount() {
        return switch (d) {
            case 0 -> ((List<?>) g).size();
            default -> ((String[]) e).length;
        };
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return switch (d) {
            case 0 -> new RowViewHolder(((LayoutInflater) e).inflate(R.layout.history, parent, false));
            default -> {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_language_item, parent, false);
                ThemeViewHolder holder = new ThemeViewHolder(view);
                holder.card = view.findViewById(R.id.card);
                holder.title = view.findViewById(R.id.tv_title);
                holder.icon = view.findViewById(R.id.icon_selected);
                yield holder;
            }
        };
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (d) {
            case 0:
                RowViewHolder rowHolder = (RowViewHolder) holder;
                HistoryEntry item = ((List<HistoryEntry>) g).get(position);
                String rawView1 = item.name;
                rowHolder.titleView.setText(item.isFile ? rawView1 : stripUrlPrefix(rawView1));
                if (rowHolder.subtitleView != null) {
                    rowHolder.subtitleView.setText(item.isFile ? getFileExtension(rawView1) : ((Context) f).getString(R.string.website));
                    rowHolder.subtitleView.setVisibility(View.VISIBLE);
                }
                if (rowHolder.detailView != null) {
                    String s;
                    if (item.isFile) {
                        s = rawView1;
                    } else {
                        s = stripUrlPrefix(rawView1);
                    }
                    // The badge takes the first character of the trimmed text, upper-cased with
                    // Locale.US, so report.pdf shows R; blank text shows a question mark.
                    rowHolder.detailView.setText(s == null || s.trim().isEmpty() ? "?" : s.trim().substring(0, 1).toUpperCase(Locale.US));
                }
                if (rowHolder.dividerView != null) rowHolder.dividerView.setVisibility(View.GONE);
                rowHolder.itemView.setOnClickListener(new ActionClickListener(12, this,item));
                break;
            default:
                String[] languageCode = (String[]) e;
                String[] languageName = (String[]) f;
                String currentLanguage = (String) g;
                // Labels come from e and tags from f at the same index, so both arrays must have
                // equal length; the tag, not the label, is compared with the selected one and
                // handed to the click listener.
                String language = languageCode[position];
                String code = languageName[position];
                boolean isSelected = code.equals(currentLanguage);
                ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
                TextView titleView = viewHolder.title;
                MaterialCardView cardView = viewHolder.card;
                ImageView iconView = viewHolder.icon;
                View viewView = viewHolder.itemView;
                titleView.setText(language);
                iconView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                // The selected card is outlined in the primary color and the rest get a
                // transparent stroke, since a recycled holder must lose any outline from an
                // earlier binding.
                int strokeColor = viewView.getContext().getColor(isSelected ? R.color.primary:  android.R.color.transparent);
                cardView.setStrokeColor(strokeColor);
                cardView.setOnClickListener(new ActionClickListener(14, this, code));
        }
    }
    public static String stripUrlPrefix(String url) {
        if (url == null) return "";
        String clean = url.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("^www\\.", "");
        if (clean.endsWith("/")) clean = clean.substring(0, clean.length() - 1);
        return clean;
    }
    public static String getFileExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // A dot as the last character yields no extension: report.pdf gives PDF, while notes. and
        // notes both give an empty string.
        if (dot >= 0 && dot != path.length() - 1) return path.substring(dot + 1).toUpperCase(Locale.US);
        return "";
    }
}
