/*
 * Suggests addresses for the text typed in a URL box, off the main thread. performFiltering builds
 * the candidates: history addresses first, then each popular domain turned into a full URL by
 * ViewerCallback.withScheme. It keeps those containing the lowercased query and ranks them by
 * ViewerCallback.scoreUrl. publishResults then swaps the adapter's suggestions list and query, and
 * notifies the adapter.
 */
package app.filter;

import android.widget.Filter;

import app.viewer.HistoryDatabaseHelper;
import app.viewer.SuggestionAdapter;
import app.viewer.ViewerCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Filter of the home URL box's SuggestionAdapter (kind 2): the visited addresses of the history
 * table and the popular sites that contain the typed text, best score first
 * (ViewerCallback.scoreUrl), at most the adapter's visibleCount of them.
 */
public final class AdapterFilter extends Filter {
    public final SuggestionAdapter adapter;
    public final int kind;

    public AdapterFilter(SuggestionAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<String> matches = new ArrayList<>();
        // A null or blank constraint gives an empty query, so the whole search is skipped and an
        // empty list with count 0 is returned.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            ViewerCallback ranker = adapter.favicons;
            // The LinkedHashSet drops duplicates and keeps first-seen order, so an address found
            // both in history and among the popular sites appears once, at its history position.
            LinkedHashSet<String> candidates = new LinkedHashSet<>();
            for (Object address : ((HistoryDatabaseHelper) ranker.owner).getAllAddresses()) {
                if (address != null) {
                    candidates.add((String) address);
                }
            }
            for (String domain : ViewerCallback.popularDomains) {
                candidates.add(ViewerCallback.withScheme(domain, true));
            }
            for (String candidate : candidates) {
                if (candidate.toLowerCase(Locale.ROOT).contains(query)) {
                    matches.add(candidate);
                }
            }
            final ArrayList<Integer> scores = new ArrayList<>();
            for (String match : matches) {
                scores.add(ranker.scoreUrl(match, query));
            }
            // The ranking sorts indexes rather than the strings, so each score stays paired with
            // its match. List.sort is stable, so equal scores keep candidate order. Example:
            // matches [a, b, c] with scores [5, 9, 5] give order [1, 0, 2], which is b, a, c.
            ArrayList<Integer> order = new ArrayList<>();
            for (int i = 0; i < matches.size(); i++) {
                order.add(i);
            }
            order.sort((a, b) -> Integer.compare(scores.get(b), scores.get(a)));
            ArrayList<String> ranked = new ArrayList<>();
            // Only the first visibleCount ranked matches are kept; a visibleCount of 0 or less
            // yields an empty list.
            for (int i = 0; i < order.size() && ranked.size() < adapter.visibleCount; i++) {
                ranked.add(matches.get(order.get(i)));
            }
            matches = ranked;
        }
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.query = constraint == null ? "" : constraint.toString().trim();
        adapter.suggestions.clear();
        if (results != null && results.values != null) {
            adapter.suggestions.addAll((List<String>) results.values);
        }
        // An empty result invalidates the adapter instead of reporting a change, so the dropdown
        // treats the data as gone.
        if (adapter.suggestions.isEmpty()) {
            adapter.notifyDataSetInvalidated();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
