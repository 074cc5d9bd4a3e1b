/*
 * Builds the history page's list by merging recent files and visited pages, keeping those that
 * match the search text, and sorting them newest first. onViewCreated hands historyItems itself to
 * a SelectableHistoryAdapter, so refreshHistory refills that one shared list in place and then
 * tells the adapter to redraw. refreshHistory runs on each resume and after each edit of the
 * search box, and it shows the empty view when nothing matches. onDestroyView finishes any open
 * selection action mode before the view goes.
 */
package com.ixsator.htmlviewer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewer.FileOpenUtils;
import app.viewer.HistoryClickListener;
import app.viewer.HistoryDatabaseHelper;
import app.viewer.HistoryEntry;
import app.viewer.HistoryFragmentHolder;
import app.viewer.RecentFileEntry;
import app.viewer.SelectableHistoryAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The history page: the files and web pages opened, newest first, filtered by the search box.
 * A tap opens an entry (HistoryRowHolder), a long press starts selection for deleting
 * (HistoryRowLongClickListener, HistorySelectionCallback).
 */
public class HistoryFragment extends Fragment {
    public EditText searchInput;
    public View clearSearchButton;
    public View emptyView;
    public SelectableHistoryAdapter adapter;
    public ActionMode actionMode;
    /** The rows shown, the same list as adapter.items. */
    public final ArrayList<HistoryEntry> historyItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInput = view.findViewById(R.id.history_search);
        clearSearchButton = view.findViewById(R.id.history_search_clear);
        emptyView = view.findViewById(R.id.history_empty);
        adapter = new SelectableHistoryAdapter();
        adapter.inflater = getLayoutInflater();
        // The adapter keeps the same list object, so the clear and addAll in refreshHistory change
        // its rows directly; notifyDataSetChanged is still needed to redraw them.
        adapter.items = historyItems;
        adapter.selectedPositions = new HashSet<>();
        adapter.animateItems = true;
        adapter.lastAnimatedPosition = -1;
        HistoryFragmentHolder holder = new HistoryFragmentHolder(this);
        // One holder object serves as both the row listener and the selection listener.
        adapter.itemListener = holder;
        adapter.selectionListener = holder;
        RecyclerView list = view.findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        clearSearchButton.setOnClickListener(new HistoryClickListener(this, 0));
        view.findViewById(R.id.history_go_home).setOnClickListener(new HistoryClickListener(this, 1));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text; deleting the last character
                // hides it, and the refresh that follows lists every entry again.
                clearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                refreshHistory();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }

    @Override
    public void onDestroyView() {
        // Finishing the mode here means no selection mode stays open once the list's view is
        // destroyed.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
    }

    /**
     * Reloads the list: recent files and visited pages whose name or address contains the search
     * text (all when it is empty), newest first.
     */
    public void refreshHistory() {
        Context context = getContext();
        // If the view is not built yet (adapter null) or the fragment has no context, the list is
        // left unchanged.
        if (context == null || adapter == null) {
            return;
        }
        String query = searchInput.getText().toString().trim();
        // Matching is case-insensitive with Locale.ROOT, so the query "Index" matches "index.html"
        // whatever the device language is.
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        ArrayList<HistoryEntry> entries = new ArrayList<>();
        for (RecentFileEntry file : FileOpenUtils.loadRecentFiles(context)) {
            // Files match on name or uri, but pages below match on page[0] only, which serves as
            // both the name and the address of their entry.
            if (query.isEmpty() || file.name.toLowerCase(Locale.ROOT).contains(lowerQuery) || file.uri.toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                entries.add(new HistoryEntry(file.timestamp, file.name, file.uri, true));
            }
        }
        HistoryDatabaseHelper database = new HistoryDatabaseHelper(context);
        ArrayList<String[]> pages = database.getAllHistory();
        // The rows are already in the returned list, so the helper can be closed before they are
        // filtered.
        database.close();
        for (String[] page : pages) {
            if (!query.isEmpty() && !page[0].toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                continue;
            }
            long visitedAt = 0;
            try {
                visitedAt = Long.parseLong(page[1]);
            } catch (NumberFormatException e) {
                // an unreadable time sorts last
            }
            entries.add(new HistoryEntry(visitedAt, page[0], page[0], false));
        }
        // Comparing b to a sorts in descending order, so a time of 200 comes before 100; List.sort
        // is stable, so for equal times files stay ahead of pages.
        entries.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        historyItems.clear();
        historyItems.addAll(entries);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(historyItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
