/*
 * Changes the page's zoom by 1.4 on each click, upward for direction 0 and downward for any other
 * value. It then calls the paired ZoomLabelClickListener with the same view.
 */
package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;

public final class ZoomStepClickListener implements View.OnClickListener {
    public final int direction;
    public final HtmlViewPage page;
    public final ZoomLabelClickListener labelUpdater;

    public ZoomStepClickListener(HtmlViewPage htmlViewPage, ZoomLabelClickListener labelUpdater, int i) {
        this.direction = i;
        this.page = htmlViewPage;
        this.labelUpdater = labelUpdater;
    }

    @Override
    public final void onClick(View view) {
        switch (direction) {
            case 0:
                {
                    ZoomLevel zoomLevel = page.zoomController;
                    if (zoomLevel != null) {
                        // 1.4 is a tenth of the 14 that reads as 100%, so 14 becomes 15.4, which
                        // the label shows as 110%.
                        zoomLevel.applyZoom(zoomLevel.zoom + 1.4F);
                    }
                    // The label listener runs even when there is no zoom controller; in that case
                    // it changes nothing.
                    labelUpdater.onClick(view);
                    return;
                }
            default:
                {
                    ZoomLevel zoomLevel = page.zoomController;
                    if (zoomLevel != null) {
                        zoomLevel.applyZoom(zoomLevel.zoom - 1.4F);
                    }
                    labelUpdater.onClick(view);
                    return;
                }
        }
    }
}
