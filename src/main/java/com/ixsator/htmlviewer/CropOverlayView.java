/*
 * Draws a draggable crop rectangle over an image area and edits it by touch. setBounds fixes the
 * image area in view pixels and seeds cropRect, either from fractions or as the whole area.
 * onTouchEvent picks a corner, edge or move handle on ACTION_DOWN, and on each ACTION_MOVE feeds
 * the delta to drag helpers that clamp against the image area and MIN_CROP_SIZE. onDraw shades
 * everything outside the crop and marks its corners, and getCropFractions maps the crop back to
 * fractions of the image area. Until setBounds has been called, drawing and touch handling do
 * nothing.
 */
package com.ixsator.htmlviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropOverlayView extends View {
    /**
     * Position of the previous event; move deltas are measured from it, and it is updated after
     * every handled move.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Image area in view pixels; null until setBounds, and while null onDraw draws nothing and
     * onTouchEvent returns false.
     */
    public RectF imageBounds;
    /**
     * Crop in view pixels; the drag helpers clamp each edge to imageBounds and keep it at least
     * MIN_CROP_SIZE from the opposite edge.
     */
    public final RectF cropRect = new RectF();
    public final Paint shadePaint = new Paint();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, used for the strokes but not for the plain shade fill.
     */
    public final Paint borderPaint = new Paint(1);
    public final Paint guidePaint = new Paint(1);
    // 0 = none, 1-4 = corners (top-left, top-right, bottom-left, bottom-right),
    // 5-8 = edges (left, top, right, bottom), 9 = move the whole rectangle
    public int touchMode = 0;
    public final float TOUCH_SLOP;
    public final float CORNER_LENGTH;
    public final float MIN_CROP_SIZE;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density; e.g. at density 2 the slop is 48 px, the corner marks
        // 40 px and the minimum crop 96 px.
        this.TOUCH_SLOP = 24.0f * density;
        this.CORNER_LENGTH = 20.0f * density;
        this.MIN_CROP_SIZE = 48.0f * density;
        this.shadePaint.setColor(-1728053248);
        // Colors are ARGB ints; -1 sets every channel to 255, which is opaque white.
        this.borderPaint.setColor(-1);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2.0f * density);
        this.guidePaint.setColor(context.getColor(R.color.brand_500));
        this.guidePaint.setStyle(Paint.Style.STROKE);
        this.guidePaint.setStrokeWidth(4.0f * density);
        this.guidePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public final void dragBottom(float dy) {
        // Raised to at least top + MIN_CROP_SIZE, then capped at the image bottom; e.g. top 100,
        // minimum 96, image bottom 500: a drag to 150 gives 196, a drag to 600 gives 500.
        this.cropRect.bottom = Math.min(this.imageBounds.bottom, Math.max(this.cropRect.bottom + dy, this.cropRect.top + this.MIN_CROP_SIZE));
    }

    public final void dragLeft(float dx) {
        // Lowered to at most right - MIN_CROP_SIZE, then floored at the image left, so the image
        // edge wins if the two limits conflict.
        this.cropRect.left = Math.max(this.imageBounds.left, Math.min(this.cropRect.left + dx, this.cropRect.right - this.MIN_CROP_SIZE));
    }

    public final void dragRight(float dx) {
        // Mirror of dragLeft: at least left + MIN_CROP_SIZE, at most the image right.
        this.cropRect.right = Math.min(this.imageBounds.right, Math.max(this.cropRect.right + dx, this.cropRect.left + this.MIN_CROP_SIZE));
    }

    public final void dragTop(float dy) {
        // Mirror of dragBottom: at most bottom - MIN_CROP_SIZE, at least the image top.
        this.cropRect.top = Math.max(this.imageBounds.top, Math.min(this.cropRect.top + dy, this.cropRect.bottom - this.MIN_CROP_SIZE));
    }

    public final boolean isWithinTouchSlop(float touch, float target) {
        // Inclusive one-axis test; callers pair two calls, so a corner's hit area is a square of
        // side 2 × TOUCH_SLOP centred on it.
        return Math.abs(touch - target) <= this.TOUCH_SLOP;
    }

    // Fractions are relative to the bounds; null selects the whole bounds
    public final void setBounds(RectF bounds, RectF fractions) {
        // Copied, so later changes to the caller's RectF do not move the overlay.
        this.imageBounds = new RectF(bounds);
        if (fractions != null) {
            // Linear mapping, e.g. bounds left 50 and width 400 with fraction 0.25 gives left 150;
            // fractions are not clamped here.
            float left = bounds.left + (fractions.left * bounds.width());
            float top = bounds.top + (fractions.top * bounds.height());
            this.cropRect.set(left, top, bounds.left + (fractions.right * bounds.width()), bounds.top + (fractions.bottom * bounds.height()));
        } else {
            this.cropRect.set(bounds);
        }
        // Requests a redraw with the new rectangle.
        invalidate();
    }

    public RectF getCropFractions() {
        // A missing or zero-sized image area returns the full range 0..1 rather than dividing by
        // zero.
        if (this.imageBounds == null || this.imageBounds.width() <= 0.0f || this.imageBounds.height() <= 0.0f) {
            return new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        }
        // Inverse of the setBounds mapping; e.g. crop left 150 with bounds left 50 and width 400
        // gives 0.25.
        return new RectF((this.cropRect.left - this.imageBounds.left) / this.imageBounds.width(), (this.cropRect.top - this.imageBounds.top) / this.imageBounds.height(), (this.cropRect.right - this.imageBounds.left) / this.imageBounds.width(), (this.cropRect.bottom - this.imageBounds.top) / this.imageBounds.height());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.imageBounds == null) {
            return;
        }
        // Full-width strips above and below the crop, then side strips only between its top and
        // bottom, so no area is shaded twice.
        canvas.drawRect(0.0f, 0.0f, getWidth(), this.cropRect.top, this.shadePaint);
        canvas.drawRect(0.0f, this.cropRect.bottom, getWidth(), getHeight(), this.shadePaint);
        canvas.drawRect(0.0f, this.cropRect.top, this.cropRect.left, this.cropRect.bottom, this.shadePaint);
        canvas.drawRect(this.cropRect.right, this.cropRect.top, getWidth(), this.cropRect.bottom, this.shadePaint);
        canvas.drawRect(this.cropRect, this.borderPaint);
        // Each corner gets two CORNER_LENGTH strokes along its edges, drawn over the thinner
        // border.
        float c = this.CORNER_LENGTH;
        canvas.drawLine(this.cropRect.left, this.cropRect.top, this.cropRect.left + c, this.cropRect.top, this.guidePaint);
        canvas.drawLine(this.cropRect.left, this.cropRect.top, this.cropRect.left, this.cropRect.top + c, this.guidePaint);
        canvas.drawLine(this.cropRect.right - c, this.cropRect.top, this.cropRect.right, this.cropRect.top, this.guidePaint);
        canvas.drawLine(this.cropRect.right, this.cropRect.top, this.cropRect.right, this.cropRect.top + c, this.guidePaint);
        canvas.drawLine(this.cropRect.left, this.cropRect.bottom - c, this.cropRect.left, this.cropRect.bottom, this.guidePaint);
        canvas.drawLine(this.cropRect.left, this.cropRect.bottom, this.cropRect.left + c, this.cropRect.bottom, this.guidePaint);
        canvas.drawLine(this.cropRect.right - c, this.cropRect.bottom, this.cropRect.right, this.cropRect.bottom, this.guidePaint);
        canvas.drawLine(this.cropRect.right, this.cropRect.bottom - c, this.cropRect.right, this.cropRect.bottom, this.guidePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.imageBounds == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Masked actions: 0 down, 1 up, 2 move, 3 cancel.
        switch (event.getActionMasked()) {
            case 0:
                // Corners are tested first and in this order, so on a small crop where slop
                // squares overlap, top-left wins over the others.
                if (isWithinTouchSlop(x, this.cropRect.left) && isWithinTouchSlop(y, this.cropRect.top)) {
                    this.touchMode = 1;
                } else if (isWithinTouchSlop(x, this.cropRect.right) && isWithinTouchSlop(y, this.cropRect.top)) {
                    this.touchMode = 2;
                } else if (isWithinTouchSlop(x, this.cropRect.left) && isWithinTouchSlop(y, this.cropRect.bottom)) {
                    this.touchMode = 3;
                } else if (isWithinTouchSlop(x, this.cropRect.right) && isWithinTouchSlop(y, this.cropRect.bottom)) {
                    this.touchMode = 4;
                } else {
                    // An edge hit needs the touch strictly between the two perpendicular edges;
                    // left and right are checked before top and bottom.
                    boolean inHorizontalBounds = y > this.cropRect.top && y < this.cropRect.bottom;
                    boolean inVerticalBounds = x > this.cropRect.left && x < this.cropRect.right;
                    if (isWithinTouchSlop(x, this.cropRect.left) && inHorizontalBounds) {
                        this.touchMode = 5;
                    } else if (isWithinTouchSlop(x, this.cropRect.right) && inHorizontalBounds) {
                        this.touchMode = 7;
                    } else if (isWithinTouchSlop(y, this.cropRect.top) && inVerticalBounds) {
                        this.touchMode = 6;
                    } else if (isWithinTouchSlop(y, this.cropRect.bottom) && inVerticalBounds) {
                        this.touchMode = 8;
                    } else if (this.cropRect.contains(x, y)) {
                        this.touchMode = 9;
                    } else {
                        this.touchMode = 0;
                    }
                }
                this.lastTouchX = x;
                this.lastTouchY = y;
                // A miss returns false, so this view does not receive the rest of the gesture; a
                // hit claims it for the moves that follow.
                return this.touchMode != 0;
            case 1:
            case 3:
                // Up and cancel both end any drag.
                this.touchMode = 0;
                return true;
            case 2:
                // A move without a grabbed handle is not consumed.
                if (this.touchMode == 0) {
                    return false;
                }
                // Incremental deltas: each move applies only the distance since the previous
                // event.
                float dx = x - this.lastTouchX;
                float dy = y - this.lastTouchY;
                switch (this.touchMode) {
                    // Corner modes move the two edges that meet there, each clamped on its own.
                    case 1:
                        dragLeft(dx);
                        dragTop(dy);
                        break;
                    case 2:
                        dragRight(dx);
                        dragTop(dy);
                        break;
                    case 3:
                        dragLeft(dx);
                        dragBottom(dy);
                        break;
                    case 4:
                        dragRight(dx);
                        dragBottom(dy);
                        break;
                    case 5:
                        dragLeft(dx);
                        break;
                    case 6:
                        dragTop(dy);
                        break;
                    case 7:
                        dragRight(dx);
                        break;
                    case 8:
                        dragBottom(dy);
                        break;
                    case 9:
                        // Keep the moved rectangle inside the image bounds
                        float clampedDx = Math.max(this.imageBounds.left - this.cropRect.left, Math.min(dx, this.imageBounds.right - this.cropRect.right));
                        float clampedDy = Math.max(this.imageBounds.top - this.cropRect.top, Math.min(dy, this.imageBounds.bottom - this.cropRect.bottom));
                        // Offsetting keeps the size; e.g. crop left 60, image left 50, dx -30:
                        // clampedDx is max(-10, -30) = -10, so the crop stops at the edge.
                        this.cropRect.offset(clampedDx, clampedDy);
                        break;
                }
                // Updated even when clamping absorbed part of the delta, so reversing the finger
                // moves the crop back at once.
                this.lastTouchX = x;
                this.lastTouchY = y;
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers going down or up, go to the base View
                // handling.
                return super.onTouchEvent(event);
        }
    }
}
