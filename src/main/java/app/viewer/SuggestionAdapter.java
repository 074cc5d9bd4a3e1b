/*
 * List adapter for address-bar suggestions. The suggestions list holds the rows shown, query holds
 * the text to bold inside each row, and each getFilter call builds a new AdapterFilter for this
 * adapter. Each row gets an icon chosen by URL scheme, the first case-insensitive match of query
 * in bold, and a source label that depends on whether the string is a stored history address.
 * visibleCount is set once from screen orientation and height.
 */
package app.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import app.filter.AdapterFilter;

import com.ixsator.htmlviewer.R;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends BaseAdapter implements Filterable {
    public final Context context;
    public final LayoutInflater inflater;
    private final ArrayList<String> all = new ArrayList<>();
    public final ArrayList<String> suggestions = new ArrayList<>();
    public final ViewerCallback favicons;
    public int visibleCount;
    /**
     * Must not be null, since getView calls isEmpty on it; an empty query turns highlighting off.
     */
    public String query = "";

    public SuggestionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.favicons = new ViewerCallback(context);

        // The default is 5 rows. Landscape uses 4 when the screen is taller than 600 px, else 3;
        // portrait uses 7 above 2000 px and 6 above 1500 px, so a portrait screen 1800 px high
        // gets 6.
        int count = 5;
        Configuration configuration = context.getResources().getConfiguration();
        int height = context.getResources().getDisplayMetrics().heightPixels;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = height > 600 ? 4 : 3;
        } else if (height > 2000) {
            count = 7;
        } else if (height > 1500) {
            count = 6;
        }
        this.visibleCount = count;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null rather than throwing.
        return position < suggestions.size() ? suggestions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than content.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new AdapterFilter(this, 2);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        SuggestionViewHolder holder;
        // Recorded before rowView is replaced, because only freshly inflated rows have alpha and
        // translation reset at the end.
        boolean isNewView = rowView == null;

        // View-holder pattern: a new row stores its three child views in its tag, and recycled
        // rows reuse them.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_suggestion, parent, false);
            holder = new SuggestionViewHolder();
            holder.icon = rowView.findViewById(R.id.suggestion_icon);
            holder.text = rowView.findViewById(R.id.suggestion_text);
            holder.source = rowView.findViewById(R.id.suggestion_source);
            rowView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) rowView.getTag();
        }

        String suggestion = position < suggestions.size() ? suggestions.get(position) : null;
        // A position past the end returns the row without binding new content.
        if (suggestion == null) {
            return rowView;
        }

        if (suggestion.startsWith("https://")) {
            holder.icon.setImageResource(R.drawable.ic_https);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.accent_secondary));
        } else if (suggestion.startsWith("http://")) {
            holder.icon.setImageResource(R.drawable.ic_http);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.accent_primary));
        } else {
            holder.icon.setImageResource(R.drawable.ic_search);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.text_secondary));
        }

        String rawQuery = query;
        SpannableString styledText = new SpannableString(suggestion);
        if (!rawQuery.isEmpty()) {
            int matchIndex = suggestion.toLowerCase().indexOf(rawQuery.toLowerCase());
            if (matchIndex >= 0) {
                int matchEnd = matchIndex + rawQuery.length();
                styledText.setSpan(new StyleSpan(Typeface.BOLD), matchIndex, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.text.setText(styledText);

        String sourceText = "";

        // A suggestion counts as recent only if it equals a stored history address exactly.
        HistoryDatabaseHelper historyProvider = new HistoryDatabaseHelper(context);
        List<String> addressList = historyProvider.getAllAddresses();
        if (!addressList.contains(suggestion)) {
            // Suggestions not in history are labelled popular when they contain any domain from
            // this fixed list, secure when they use https, and a search site otherwise.
            String[] popularSites = new String[]{
                    "google.com", "youtube.com", "twitter.com", "instagram.com", "linkedin.com", "reddit.com", "wikipedia.org"
            };
            boolean isPopular = false;
            for (String site : popularSites) {
                if (suggestion.contains(site)) {
                    isPopular = true;
                    break;
                }
            }
            if (isPopular) {
                sourceText = context.getString(R.string.suggestion_popular);
            } else if (suggestion.startsWith("https://")) {
                sourceText = context.getString(R.string.suggestion_secure_site);
            } else {
                sourceText = context.getString(R.string.suggestion_search_site);
            }
        } else {
            sourceText = context.getString(R.string.suggestion_recent);
        }

        holder.source.setText(sourceText);
        holder.source.setVisibility(sourceText.isEmpty() ? View.GONE : View.VISIBLE);

        // The colour is chosen by comparing the lower-cased label with fixed English words, so it
        // depends on the string resource values. A label that matches none gets the primary
        // accent.
        switch (sourceText.toLowerCase()) {
            case "popular":
                holder.source.setTextColor(context.getResources().getColor(R.color.accent_tertiary));
                break;
            case "recent":
                holder.source.setTextColor(context.getResources().getColor(R.color.text_secondary));
                break;
            case "secure":
                holder.source.setTextColor(context.getResources().getColor(R.color.accent_secondary));
                break;
            default:
                holder.source.setTextColor(context.getResources().getColor(R.color.accent_primary));
        }

        // Only freshly inflated rows are reset to full opacity and zero offset.
        if (isNewView) {
            rowView.setAlpha(1f);
            rowView.setTranslationY(0f);
        }

        return rowView;
    }
}
