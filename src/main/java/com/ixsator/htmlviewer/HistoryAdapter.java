/*
 * Shows a list of history strings as cards in a RecyclerView, each with the text, the uppercase
 * first letter of its host, and a background colour and indicator that mark selection. Selection
 * is a set of row positions kept apart from the list. toggleSelection flips one position and
 * rebinds that row, while setHistoryItems and clearSelection wipe the set. Rows slide up the first
 * time they are bound at a higher position than any before, unless animations are off. Taps and
 * long presses go to listeners set from outside, along with the row position.
 */
package com.ixsator.htmlviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    
    /**
     * The caller's list itself, since the constructor and setHistoryItems store the reference;
     * binding, getItemCount and the selection getters all read it, so changes made to it elsewhere
     * show only after a notify call.
     */
    private List<String> historyItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemLongClickListener mLongClickListener;
    /**
     * Highest position animated so far; -1 lets row 0 animate first, and Integer.MAX_VALUE, set
     * when animations are off, blocks every row.
     */
    private int lastPosition = -1;
    /**
     * Holds positions, not items, so a selection means whatever string sits at that index; it is
     * cleared whenever setHistoryItems replaces the list.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private boolean animationsEnabled = true;
    
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    
    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
    
    // data is passed into the constructor
    public HistoryAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.historyItems = data;
    }
    
    // Extract first letter from domain for avatar display
    private String getDomainFirstLetter(String url) {
        try {
            String domain = url.replace("https://", "")
                              .replace("http://", "")
                              .replace("www.", "");
            
            if (domain.length() > 0) {
                return String.valueOf(Character.toUpperCase(domain.charAt(0)));
            }
        } catch (Exception e) {
            // Ignore
        }
        
        return "?";
    }
    
    private void setAnimation(View viewToAnimate, int position) {
        // Only animate new items
        if (position > lastPosition) {
            // Rows bound again after scrolling back up have a position at or below lastPosition,
            // so they appear without sliding; only the farthest row reached moves the mark.
            android.view.animation.Animation animation = 
                AnimationUtils.loadAnimation(mInflater.getContext(), 
                    R.anim.slide_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the card itself; the layout root must be
        // a MaterialCardView because ViewHolder casts itemView to one.
        View view = mInflater.inflate(R.layout.history_card_expressive, parent, false);
        return new ViewHolder(view);
    }
    
    public void clearSelection() {
        selectedPositions.clear();
        // Rebinds every row, since any number of cards may need their highlight removed.
        notifyDataSetChanged();
    }
    
    // binds the data to the view in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = historyItems.get(position);
        holder.myTextView.setText(item);
        
        // Set the domain letter
        String letter = getDomainFirstLetter(item);
        holder.letterText.setText(letter);
        
        // Apply animation only if enabled
        if (animationsEnabled) {
            setAnimation(holder.itemView, position);
        } else {
            // Clear any existing animation
            holder.itemView.clearAnimation();
        }
        
        // Update selection state
        int backgroundColor = selectedPositions.contains(position) ?
            ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryContainer) :
            ContextCompat.getColor(holder.itemView.getContext(), R.color.colorSurface);
        
        // Both colours are set on every bind, so a recycled holder never keeps the highlight of
        // the row it showed before.
        holder.cardView.setCardBackgroundColor(backgroundColor);
        
        // Show selection indicator
        holder.statusIndicator.setVisibility(selectedPositions.contains(position) ?
            View.VISIBLE : View.GONE);
    }
    
    // total number of rows
    @Override
    public int getItemCount() {
        return historyItems.size();
    }
    
    public int getSelectedCount() {
        int count = 0;
        for (int pos : selectedPositions) {
            // Counts only positions still inside the list, so a stale position left after the list
            // shrank in place is skipped; e.g. selections {1, 4} over three items give 1.
            if (pos >= 0 && pos < historyItems.size()) {
                count++;
            }
        }
        return count;
    }
    
    public List<String> getSelectedItems() {
        // Order follows HashSet iteration, not list order, and out-of-range positions are skipped
        // as in getSelectedCount.
        List<String> selected = new ArrayList<>();
        for (int pos : selectedPositions) {
            if (pos >= 0 && pos < historyItems.size()) {
                selected.add(historyItems.get(pos));
            }
        }
        return selected;
    }
    
    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        TextView letterText;
        MaterialCardView cardView;
        View statusIndicator;
        
        ViewHolder(View itemView) {
            super(itemView);
            // Throws ClassCastException if the inflated root is not a MaterialCardView.
            cardView = (MaterialCardView) itemView;
            myTextView = itemView.findViewById(R.id.historyTextView);
            letterText = itemView.findViewById(R.id.letterIcon);
            statusIndicator = itemView.findViewById(R.id.statusIndicator);
            
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(v -> {
                if (mLongClickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or the data changes, and the listener receives that value as
                    // is.
                    mLongClickListener.onItemLongClick(v, getAdapterPosition());
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            });
        }
        
        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
    
    public void setHistoryItems(List<String> newItems) {
        if (newItems == null) {
            // Null is treated as an empty list, which differs from a non-empty current list and so
            // clears the view.
            newItems = new ArrayList<>();
        }
        // Only notify if the data actually changed or the same list was passed back, since the
        // caller may have changed it in place
        if (historyItems == null || historyItems == newItems || !historyItems.equals(newItems)) {
            this.historyItems = newItems;
            
            // Clear selections when data changes
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    }

    public void setAnimationsEnabled(boolean enabled) {
        // Changing the flag does not rebind rows already on screen; the new setting applies from
        // their next bind.
        this.animationsEnabled = enabled;
        if (enabled) {
            // Reset animation position tracking when enabling
            lastPosition = -1;
        } else {
            // Set to max value so no animations will be triggered
            lastPosition = Integer.MAX_VALUE;
        }
    }

    public String getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside the list, with no range check like
        // the selection getters have.
        return historyItems.get(id);
    }
    
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    
    public void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.mLongClickListener = itemLongClickListener;
    }
    
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        // Rebinds just this row so its colour and indicator follow the new state; the position is
        // not checked against the list size.
        notifyItemChanged(position);
    }
}
