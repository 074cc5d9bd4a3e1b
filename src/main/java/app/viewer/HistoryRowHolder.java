/*
 * RecyclerView holder for a history row that either opens the entry or toggles its selection,
 * depending on whether the fragment's action mode is active. Local files are opened on a
 * background executor, while web entries are normalised into a URL and sent through navigation,
 * but only while a network is connected and the current destination is the main menu.
 */
package app.viewer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.ixsator.htmlviewer.HistoryFragment;
import com.ixsator.htmlviewer.R;

public final class HistoryRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final SelectableHistoryAdapter adapter;
    public final MaterialCardView cardView;
    public final View dividerView;
    public final TextView subtitleView;
    public final TextView titleView;
    public final TextView detailView;

    public HistoryRowHolder(SelectableHistoryAdapter selectableHistoryAdapter, View view) {
        super(view);
        this.adapter = selectableHistoryAdapter;
        // The row's root view must be a MaterialCardView, or this cast throws.
        MaterialCardView materialCardView = (MaterialCardView) view;
        this.cardView = materialCardView;
        this.titleView = view.findViewById(R.id.text1);
        this.detailView = view.findViewById(R.id.text3);
        this.subtitleView = view.findViewById(R.id.text2);
        this.dividerView = view.findViewById(R.id.divider);
        view.setOnClickListener(this);
        view.setOnLongClickListener(new HistoryRowLongClickListener(this));
    }

    @Override
    public final void onClick(View view) {
        // Clicks do nothing until the adapter has an item listener.
        HistoryFragmentHolder historyFragmentHolder = this.adapter.itemListener;
        if (historyFragmentHolder != null) {
            int absoluteAdapterPosition = getAbsoluteAdapterPosition();
            HistoryFragment historyFragment = historyFragmentHolder.fragment;
            // While selecting, a click toggles the row instead of opening it.
            if (historyFragment.actionMode != null) {
                historyFragment.adapter.toggleSelection(absoluteAdapterPosition);
                int selectedCount = historyFragment.adapter.getSelectedCount();
                // Deselecting the last row ends action mode rather than showing a count of zero.
                if (selectedCount == 0) {
                    historyFragment.actionMode.finish();
                    return;
                }
                historyFragment.actionMode.setTitle(historyFragment.getResources().getQuantityString(R.plurals.selected_count, selectedCount, Integer.valueOf(selectedCount)));
                return;
            }
            // The adapter position indexes the fragment's own list, so both must hold the same
            // rows in the same order.
            HistoryEntry historyItem = (HistoryEntry) historyFragment.historyItems.get(absoluteAdapterPosition);
            boolean isLocal = historyItem.isFile;
            String address = historyItem.url;
            if (isLocal) {
                Context applicationContext = historyFragment.requireContext().getApplicationContext();
                String label = historyItem.name;
                // File opening runs off the main thread with the application context, so a closed
                // fragment's context is not used.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new HistoryFileOpenTask(historyFragment, applicationContext, address, label));
                return;
            }
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) historyFragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // With no connected network, the click does nothing, with no message shown.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                String trimmed = address.replace(" ", "");
                String website = !trimmed.startsWith("http") ? "https://".concat(trimmed) : trimmed;
                Bundle bundle = new Bundle();
                bundle.putString("website", website);
                NavController navController = NavHostFragment.findNavController(historyFragment);
                // Navigation only happens from the main menu, which guards against a double tap
                // after leaving it.
                if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == R.id.main_menu) {
                    navController.navigate(R.id.action_global_to_view, bundle);
                }
            }
        }
    }
}
