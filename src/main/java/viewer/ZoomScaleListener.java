package viewer;

import android.view.ScaleGestureDetector;
import android.view.View;

import app.viewer.ZoomLevel;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.PageZoomLayout;

/**
 * Pinch zoom. Kind 0 (HtmlViewPage): the code view or editor of the current tab is scaled as a
 * picture while the fingers move; HtmlViewPage.finishScale turns the scale into a text size when
 * they lift. Kind 1 (PageZoomLayout): the layout's first child is scaled, 1x to 5x.
 */
public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final int kind;
    public final Object target;

    public ZoomScaleListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        switch (kind) {
            case 0: {
                HtmlViewPage page = (HtmlViewPage) target;
                ZoomLevel zoom = page.zoomController;
                View view = page.currentTab == 1 ? page.codeEditor : page.codeView;
                if (zoom == null || view == null) {
                    return false;
                }
                page.scalingView = view;
                page.scaleBaseSize = zoom.zoom;
                page.scaleFactor = 1.0F;
                view.setPivotX(detector.getFocusX());
                view.setPivotY(detector.getFocusY());
                return true;
            }
            default:
                return ((PageZoomLayout) target).getChildCount() > 0;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        switch (kind) {
            case 0: {
                HtmlViewPage page = (HtmlViewPage) target;
                View view = page.scalingView;
                if (view == null || page.scaleBaseSize <= 0) {
                    return false;
                }
                // The factor stays within ZoomLevel's limits of the resulting text size.
                float size = ZoomLevel.clampZoom(page.scaleBaseSize * page.scaleFactor * detector.getScaleFactor());
                page.scaleFactor = size / page.scaleBaseSize;
                view.setScaleX(page.scaleFactor);
                view.setScaleY(page.scaleFactor);
                return true;
            }
            default: {
                PageZoomLayout layout = (PageZoomLayout) target;
                View child = layout.getChildAt(0);
                layout.zoom = Math.max(1.0F, Math.min(layout.zoom * detector.getScaleFactor(), 5.0F));
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(layout.zoom);
                child.setScaleY(layout.zoom);
                return true;
            }
        }
    }
}
