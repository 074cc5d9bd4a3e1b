package app.viewer;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.ProjectEditorActivity;

/**
 * Tab-selection handler. Type 0 serves an HtmlViewPage, and any other type a
 * ProjectEditorActivity.
 */
public final class ResultCallback implements g3.c_2 {
    public final int type;
    public final Object target;

    public ResultCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void a(g3.f_2 tab) {
        switch (this.type) {
            case 0:
                HtmlViewPage page = (HtmlViewPage) this.target;
                int position = tab.c;
                // Tab 1 needs BillingManager.invoke to pass. Otherwise tab 0 is selected again and
                // the info dialog is shown.
                if (position == 1 && !BillingManager.invoke(page.l())) {
                    g3.f_2 infoTab = page.tabLayout.f(0);
                    if (infoTab != null) {
                        infoTab.a();
                    }
                    FileOpenUtils.showInfoDialog(page.j());
                } else {
                    page.selectViewMode(position);
                }
                break;
            default:
                ProjectEditorActivity activity = (ProjectEditorActivity) this.target;
                // The tab index is used as the pager position, so tab order must match the pager
                // pages.
                activity.viewPager.b(tab.c);
                break;
        }
    }
}
