/*
 * Tab selection listener with two modes chosen by type: 0 treats target as an HtmlViewPage, and
 * any other value treats it as a ProjectEditorActivity. Unselecting or reselecting a tab does
 * nothing.
 */
package app.viewer;

import com.google.android.material.tabs.TabLayout;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.ProjectEditorActivity;

public final class ResultCallback implements TabLayout.OnTabSelectedListener {
    public final int type;
    public final Object target;

    public ResultCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (this.type) {
            case 0:
                HtmlViewPage page = (HtmlViewPage) this.target;
                int position = tab.getPosition();
                // Tab 1 needs a subscription. Without one, the selection is moved back to tab 0
                // and the info dialog is shown. Selecting tab 0 calls this listener again with
                // position 0, which then reaches page.selectTab(0).
                if (position == 1 && !BillingManager.isSubscribed(page.getContext())) {
                    TabLayout.Tab infoTab = page.tabLayout.getTabAt(0);
                    if (infoTab != null) {
                        infoTab.select();
                    }
                    FileOpenUtils.showInfoDialog(page.getActivity());
                } else {
                    page.selectTab(position);
                }
                break;
            default:
                ProjectEditorActivity activity = (ProjectEditorActivity) this.target;
                // The pager follows the tab by index.
                activity.viewPager.setCurrentItem(tab.getPosition());
                break;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
