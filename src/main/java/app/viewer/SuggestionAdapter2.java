/*
 * Supplies address suggestions for an autocomplete field from saved history. loadHistory fills
 * history with distinct trimmed addresses from the database. The rows shown come only from
 * filtered, and getFilter returns the HistoryFilter built with this adapter. getCount and getItem
 * read filtered alone, so nothing shows until it is filled.
 */
package app.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.filters.HistoryFilter;

import com.ixsator.htmlviewer.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class SuggestionAdapter2 extends ArrayAdapter<String> implements Filterable {
    public final ArrayList<String> history;
    public final ArrayList<String> filtered = new ArrayList<>();
    public final HistoryFilter filter;

    public SuggestionAdapter2(Context context) {
        super(context, R.layout.address, R.id.address_title);
        history = new ArrayList<>();
        filter = new HistoryFilter(this, 1);
        loadHistory();
    }

    public void loadHistory() {
        history.clear();
        ArrayList<String> fromDb = new HistoryDatabaseHelper(getContext()).getAllAddresses();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        // Walking backward and adding to a LinkedHashSet keeps each address once, at the place of
        // its last database row: [a, b, a] becomes [a, b].
        for (int i = fromDb.size() - 1; i >= 0; i--) {
            String url = fromDb.get(i);
            if (url != null && !url.trim().isEmpty()) {
                String trimmed = url.trim();
                seen.add(trimmed);
            }
        }

        history.addAll(seen);
    }

    /** Empties the shown suggestions, so a reopened home shows none from an earlier query. */
    public void clearSuggestions() {
        filtered.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return filtered.size();
    }
    @Override
    public String getItem(int position) {
        // Out-of-range positions return null, which getView shows as an empty title.
        return (position >= 0 && position < filtered.size()) ? filtered.get(position) : null;
    }
    @Override
    public Filter getFilter() {
        return filter;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given, and the address row is inflated only for a new view.
        View v = convertView != null ? convertView :
                LayoutInflater.from(getContext()).inflate(R.layout.address, parent, false);
        String url = getItem(position);
        TextView title = v.findViewById(R.id.address_title);
        if (title != null) {
            String displayUrl = url != null ? url : "";
            if (displayUrl.startsWith("https://")) displayUrl = displayUrl.substring(8);
            else if (displayUrl.startsWith("http://")) displayUrl = displayUrl.substring(7);
            while (displayUrl.endsWith("/")) {
                displayUrl = displayUrl.substring(0, displayUrl.length() - 1);
            }

            title.setText(displayUrl);
        }
        ImageView icon = v.findViewById(R.id.iconView);
        if (icon != null) {
            icon.setImageResource(R.drawable.history_24px);
        }
        return v;
    }
}
