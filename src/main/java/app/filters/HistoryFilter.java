/*
 * Narrows the adapter's history to the addresses containing the typed text. The search runs in
 * performFiltering off the main thread, and publishResults then copies the matches into the
 * adapter's filtered list.
 */
package app.filters;

import android.widget.Filter;

import app.viewer.SuggestionAdapter2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Filter of the browser's address suggestions (kind 1): the history addresses that contain the
 * typed text, ignoring case, in history order.
 */
public final class HistoryFilter extends Filter {
    public final SuggestionAdapter2 adapter;
    public final int kind;

    public HistoryFilter(SuggestionAdapter2 adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        ArrayList<String> matches = new ArrayList<>();
        // Null, empty or whitespace-only input yields no matches at all, not the full history.
        if (constraint != null && constraint.toString().trim().length() > 0) {
            String query = constraint.toString().trim().toLowerCase(Locale.ROOT);
            // The loop walks a copy of the history, so later changes to adapter.history do not
            // affect it.
            for (String address : new ArrayList<>(adapter.history)) {
                if (address.toLowerCase(Locale.ROOT).contains(query)) {
                    matches.add(address);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filtered.clear();
        if (results != null && results.values != null) {
            adapter.filtered.addAll((ArrayList<String>) results.values);
        }
        // An empty match list invalidates the adapter rather than notifying a change.
        if (adapter.filtered.isEmpty()) {
            adapter.notifyDataSetInvalidated();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
