package paging;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Page-change callback of the app's pagers, chosen by kind. Kind 4: the project editor's pager
 * moves its TabLayout (target) along, so the selected tab follows the shown page.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public PageChangeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (kind) {
            case 4:
                ((TabLayout) target).setScrollPosition(position, positionOffset, false);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPageSelected(int position) {
        switch (kind) {
            case 4: {
                TabLayout tabLayout = (TabLayout) target;
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null && tabLayout.getSelectedTabPosition() != position) tab.select();
                return;
            }
            case 3: {
                // Onboarding (target): the shown page becomes the current step.
                com.ixsator.htmlviewer.OnboardingActivity activity = (com.ixsator.htmlviewer.OnboardingActivity) target;
                activity.currentStep = position;
                activity.updatePageState();
                return;
            }
            default:
                return;
        }
    }
}
