package app.viewer;

import com.ixsator.htmlviewer.HistoryFragment;

// Holds a reference to the history fragment.
public final class HistoryFragmentHolder {
    /**
     * Set once at construction. Being final, the reference cannot change.
     */
    public final HistoryFragment fragment;

    public HistoryFragmentHolder(HistoryFragment fragment) {
        this.fragment = fragment;
    }
}
