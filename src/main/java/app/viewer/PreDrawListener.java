/*
 * Acts as a one-shot pre-draw hook for the recent-files list: on the first pass where the list
 * exists, it unregisters itself and marks the fragment's view model ready.
 */
package app.viewer;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ixsator.htmlviewer.FirstFragment;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FirstFragment fragment;

    public PreDrawListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreDraw() {
        FirstFragment frag = fragment;
        View cv = frag.recentList;
        // While the list is absent the listener is not removed, and drawing goes ahead.
        if (cv == null) return true;

        ViewTreeObserver obs = cv.getViewTreeObserver();
        // Removing from a dead observer throws, so removal is done only while it is alive.
        if (obs.isAlive()) {
            obs.removeOnPreDrawListener(this);
        }
        StateViewModel state = frag.viewModel;
        if (state != null) {
            state.ready = true;
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
