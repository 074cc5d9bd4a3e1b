/*
 * Wraps its children in a FrameLayout that passes every touch to a ScaleGestureDetector, whose
 * listener is given this layout. Intercepting only when two or more pointers are down lets
 * single-finger touches reach the children while pinches go to the detector.
 */
package com.ixsator.htmlviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import viewer.ZoomScaleListener;

public class PageZoomLayout extends FrameLayout {

    public float zoom     = 1f;
    public float panX     = 0f;
    public float panY     = 0f;
    public float touchStartX, touchStartY;
    public final ScaleGestureDetector scaleDetector;

    public float getZoom() { return zoom; }

    public PageZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(1, this));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // Claims the gesture only once a second finger is down.
        return e.getPointerCount() >= 2;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // Returning true keeps the rest of the gesture coming to this layout after interception.
        return true;
    }
}
