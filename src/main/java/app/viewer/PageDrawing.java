package app.viewer;

import android.graphics.Path;

import java.util.List;

/**
 * The pad strokes of one page, with the pad's size in pixels and the page's size in points, so the
 * strokes can be mapped onto the page later.
 */
public final class PageDrawing {
    public final List<Path> paths;
    public final float viewWidth;
    public final float viewHeight;
    public final float pageWidth;
    public final float pageHeight;

    public PageDrawing(List<Path> paths, int viewWidth, int viewHeight, float pageWidth, float pageHeight) {
        this.paths = paths;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }
}
