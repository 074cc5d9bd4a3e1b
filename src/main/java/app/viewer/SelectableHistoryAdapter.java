/*
 * Shows history entries as selectable cards and keeps the selection as a set of adapter positions
 * rather than entries. toggleSelection flips one position and rebinds just that row, and
 * onBindViewHolder colors the card and shows the divider from the set. getSelectedCount ignores
 * positions beyond the current list, so a stale selection left after the list shrinks is not
 * counted. Rows play an entry animation while animateItems is set.
 */
package app.viewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsator.htmlviewer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class SelectableHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LayoutInflater inflater;
    public ArrayList items;
    public HashSet selectedPositions;
    public boolean animateItems;
    /**
     * This is the highest position animated so far. Only rows past it animate, so scrolling back
     * up does not replay the entry animation.
     */
    public int lastAnimatedPosition;
    public HistoryFragmentHolder selectionListener;
    public HistoryFragmentHolder itemListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history, parent, false);
        return new HistoryRowHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryRowHolder h = (HistoryRowHolder) holder;
        HashSet selected = this.selectedPositions;
        HistoryEntry item = (HistoryEntry) items.get(position);
        TextView titleView = h.titleView;
        TextView subtitleView = h.subtitleView;
        View view = h.itemView;
        titleView.setText(item.isFile ? item.name : item.url);
        String initial = "?";
        String extension = "";
        if (item.isFile) {
            if (item.name != null && !item.name.trim().isEmpty()) {
                initial = item.name.trim().substring(0, 1).toUpperCase(Locale.US);
            }
        } else {
            try {
                // The replacements apply anywhere in the address, not only at its start, before
                // the first remaining character becomes the badge.
                String host = item.url.replace("https://", "").replace("http://", "").replace("www.", "");
                if (host.length() > 0) {
                    initial = String.valueOf(Character.toUpperCase(host.charAt(0)));
                }
            } catch (Exception e) {
                // a missing url keeps the "?" placeholder
            }
        }
        h.detailView.setText(initial);
        if (subtitleView != null) {
            if (item.isFile) {
                extension = ItemListAdapter.getFileExtension(item.name);
            }
            // Files with an extension show it through the file_with_extension string, and files
            // without one show the plain file string.
            subtitleView.setText(item.isFile
                    ? extension.isEmpty() ? view.getContext().getString(R.string.file)
                            : view.getContext().getString(R.string.file_with_extension, extension)
                    : view.getContext().getString(R.string.website));
        }

        if (animateItems) {
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.recyclerview_item_animation);
                view.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        } else {
            // Clearing matters when a recycled view is still running an animation started for
            // another row.
            view.clearAnimation();
        }

        int bgColor = selected.contains(position) ? view.getContext().getColor(R.color.selected_item_bg) : view.getContext().getColor(R.color.card_bg);
        h.cardView.setCardBackgroundColor(bgColor);
        h.dividerView.setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
    }

    public int getSelectedCount() {
        int count = 0;
        for (int pos : (HashSet<Integer>) selectedPositions) {
            // With 3 items and the selection {0, 2, 5}, the count is 2.
            if (pos >= 0 && pos < items.size()) count++;
        }

        return count;
    }

    public void toggleSelection(int position) {
        HashSet selected = this.selectedPositions;
        if (selected.contains(position)) {
            selected.remove(position);
        } else {
            selected.add(position);
        }

        // Rebinding only the toggled row updates its background and divider without redrawing the
        // whole list.
        notifyItemRangeChanged(position, 1, null);

    }
}
