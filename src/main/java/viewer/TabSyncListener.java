package viewer;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixsator.htmlviewer.ProjectEditorActivity;

/**
 * Keeps the project editor's chrome in step with its pager: the code-search menu item (set by the
 * editor page as activity.menuItem) shows only while the editor page (1) is on screen.
 */
public final class TabSyncListener extends ViewPager2.OnPageChangeCallback {
    public final ProjectEditorActivity activity;
    public final TabLayout tabLayout;

    public TabSyncListener(ProjectEditorActivity activity, TabLayout tabLayout) {
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.menuItem != null) {
            activity.menuItem.setVisible(position == 1);
        }
    }
}
