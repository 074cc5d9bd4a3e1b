/*
 * Mutable state for one signature placement: its views, aspect ratio, bounds, handle size, bitmap
 * and rotation, read and resized by SignatureTouchListener.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class SignatureState {
    public int placementId;
    public FrameLayout container;
    public ImageView signatureImage;
    public ImageView resizeHandle;
    public float aspectRatio;
    public RectF bounds;
    public int handleSize;
    public int handleHalf;
    public float startX, startY;
    public Bitmap bitmap;
    public int rotation;
    public int index;
}
