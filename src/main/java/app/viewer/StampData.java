package app.viewer;

import android.graphics.Bitmap;

/**
 * One image to draw on a PDF page: the zero-based page, the lower-left corner and size in PDF
 * points (y measured from the bottom), and the bitmap.
 */
public final class StampData {
    public final int pageIndex;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final Bitmap image;

    public StampData(int pageIndex, float x, float y, float width, float height, Bitmap image) {
        this.pageIndex = pageIndex;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.image = image;
    }
}
