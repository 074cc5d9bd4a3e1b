/*
 * Tracks search match navigation as a 1-based current index over a total count, and reports each
 * change to an optional listener. updateMatchCount clamps incoming values, navigateNext and
 * navigatePrevious wrap around, and clearSearch resets everything and signals onSearchCleared. The
 * query string is stored alongside but plays no part in the counting.
 */
package com.ixsator.htmlviewer;

/**
 * Manages search state including match navigation
 */
public class SearchStateManager {
    private static final String TAG = "SearchStateManager";
    
    /**
     * 1-based while there are matches, 0 when there are none.
     */
    private int currentMatchIndex;
    private int totalMatches;
    private String currentQuery;
    private boolean isActive;
    private SearchStateListener listener;
    
    public interface SearchStateListener {
        void onMatchCountChanged(int currentMatch, int totalMatches);
        void onSearchCleared();
    }
    
    public SearchStateManager() {
        // Runs before any listener can be set, so this first clear notifies nobody.
        clearSearch();
    }
    
    /**
     * Update search results with match count
     */
    public void updateMatchCount(int current, int total) {
        // Clamping examples: current 0 with total 5 becomes 1, current 9 with total 5 becomes 5,
        // and any negative total becomes 0 with current 0. isActive ends up true only when there
        // are matches.
        if (total < 0) {
            total = 0;
        }
        
        // When total is 0, reset current match index
        if (total == 0) {
            current = 0;
        } else {
            // Ensure current is within valid range
            if (current < 1) {
                current = 1;
            } else if (current > total) {
                current = total;
            }
        }
        
        this.currentMatchIndex = current;
        this.totalMatches = total;
        this.isActive = total > 0;
        
        notifyMatchCountChanged();
    }
    
    /**
     * Set the current search query
     */
    public void setCurrentQuery(String query) {
        this.currentQuery = query;
    }
    
    /**
     * Clear all search state
     */
    public void clearSearch() {
        this.currentMatchIndex = 0;
        this.totalMatches = 0;
        this.currentQuery = null;
        this.isActive = false;
        
        notifySearchCleared();
    }
    
    /**
     * Navigate to next match
     */
    public void navigateNext() {
        if (totalMatches <= 0) return;
        
        // Wraps forward: with 5 matches, 5 becomes 1 and 2 becomes 3.
        currentMatchIndex = (currentMatchIndex % totalMatches) + 1;
        notifyMatchCountChanged();
    }
    
    /**
     * Navigate to previous match
     */
    public void navigatePrevious() {
        if (totalMatches <= 0) return;
        
        // Wraps backward: with 5 matches, 1 becomes (1 - 2 + 5) % 5 + 1 = 5, and 3 becomes 2.
        // Adding the total keeps the left operand non-negative, since Java's % keeps the sign of
        // the dividend.
        currentMatchIndex = ((currentMatchIndex - 2 + totalMatches) % totalMatches) + 1;
        notifyMatchCountChanged();
    }
    
    /**
     * Get current match count text in format "X of Y"
     */
    public String getMatchCountText() {
        // The text depends only on the total, so zero matches read "No results" whatever the index
        // holds.
        if (totalMatches == 0) {
            return "No results";
        }
        return currentMatchIndex + " of " + totalMatches;
    }
    
    // Getters
    public int getCurrentMatchIndex() { return currentMatchIndex; }
    public int getTotalMatches() { return totalMatches; }
    public String getCurrentQuery() { return currentQuery; }
    public boolean isActive() { return isActive; }
    
    // Listener management
    public void setSearchStateListener(SearchStateListener listener) {
        this.listener = listener;
    }
    
    private void notifyMatchCountChanged() {
        if (listener != null) {
            listener.onMatchCountChanged(currentMatchIndex, totalMatches);
        }
    }
    
    private void notifySearchCleared() {
        if (listener != null) {
            listener.onSearchCleared();
        }
    }
}
