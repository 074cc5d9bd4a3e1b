package search;

import android.widget.TextView;

import app.viewer.SearchListener;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * The find-in-page counter of HtmlViewPage: which match is current and how many there are. The
 * index is 1-based: 0 means no match, otherwise it runs 1..matchCount. Every change is shown as
 * "i of n" in the search panel of the listener's page. (com.ixsator.htmlviewer.SearchStateManager
 * is an older source form of the same counter.)
 */
public final class SearchCursor {
    /** The role number the page constructs it with (4); the cursor has this one role only. */
    public final int kind;
    public int currentIndex;
    public int matchCount;
    public SearchListener listener;

    public SearchCursor(int kind) {
        this.kind = kind;
    }

    /** Clears the counter. */
    public void reset() {
        currentIndex = 0;
        matchCount = 0;
        updateHighlight();
    }

    /**
     * Sets the counter; current is kept within 1..total. For example (0, 5) gives 1 of 5, (9, 5)
     * gives 5 of 5, and a total of 0 or less gives 0 of 0.
     */
    public void updateCount(int current, int total) {
        if (total < 0) {
            total = 0;
        }
        if (total == 0) {
            current = 0;
        } else if (current < 1) {
            current = 1;
        } else if (current > total) {
            current = total;
        }
        currentIndex = current;
        matchCount = total;
        updateHighlight();
    }

    /** Shows the counter in the page's search panel. */
    public void updateHighlight() {
        if (listener == null) {
            return;
        }
        HtmlViewPage page = listener.page;
        TextView countText = page.searchCountText;
        if (countText != null) {
            countText.setText(matchCount == 0 ? "" : currentIndex + " of " + matchCount);
        }
    }
}
