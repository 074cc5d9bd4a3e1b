/*
 * Runs one of three actions on FirstFragment, picked by type: 0 reloads the recent list, 1 makes
 * recentList lay itself out and redraw again, and any other value opens the projects dialog. As a
 * Runnable it can be posted to a handler or view.
 */
package app.viewer;

import com.ixsator.htmlviewer.FirstFragment;

public final class FragmentRunnable implements Runnable {
    public final int type;
    public final FirstFragment fragment;

    public FragmentRunnable(FirstFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.fragment.refreshRecentList();
                return;
            case 1:
                FirstFragment firstFragment = this.fragment;
                firstFragment.recentList.requestLayout();
                firstFragment.recentList.invalidate();
                return;
            default:
                this.fragment.showProjectsDialog();
                return;
        }
    }
}
