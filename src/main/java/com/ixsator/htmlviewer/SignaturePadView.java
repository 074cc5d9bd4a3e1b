/*
 * Touch input builds smoothed Paths. Finished strokes go to paths, undone strokes go to a redo
 * stack, and the blank flag records whether there is anything to export. Drawing on screen and the
 * export in getSignatureBitmap use the same Paint, so both look the same. setPaths and
 * setSignatureBitmap restore earlier state, and both clear the stroke in progress and the redo
 * stack.
 */
package com.ixsator.htmlviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Freehand signature pad with undo and redo of whole strokes.
public class SignaturePadView extends View {

    /**
     * A black, 5px, anti-aliased stroke with round caps and joins, used for both on-screen drawing
     * and export.
     */
    public final Paint paint = createPaint();
    /**
     * Committed strokes in drawing order; undo pops from the end.
     */
    public final ArrayList paths = new ArrayList();
    /**
     * Redo stack, filled by undo and emptied by a new stroke, setPaths or setSignatureBitmap.
     */
    public final ArrayList undonePaths = new ArrayList();
    public Path currentPath;
    public float lastX, lastY;
    public boolean interactive = true;
    /**
     * When true, getSignatureBitmap returns null. It is cleared on touch-down and recomputed after
     * undo, cancel and restore.
     */
    public boolean blank = true;
    /** The signature last restored by setSignatureBitmap, handed back while no stroke is drawn. */
    public Bitmap restoredBitmap;

    public SignaturePadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public static Paint createPaint() {
        Paint paint2 = new Paint();
        // Opaque black, 0xFF000000.
        paint2.setColor(-16777216);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(5.0f);
        paint2.setAntiAlias(true);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        return paint2;
    }

    public final void redo() {
        if (undonePaths.isEmpty()) {
            return;
        }
        // Last undone stroke comes back first (LIFO), matching the order undo removed them.
        paths.add((Path) undonePaths.remove(undonePaths.size() - 1));
        blank = false;
        invalidate();
    }

    public final void undo() {
        if (paths.isEmpty()) {
            return;
        }
        undonePaths.add((Path) paths.remove(paths.size() - 1));
        // The pad is blank again only once every committed stroke is undone.
        blank = paths.isEmpty();
        invalidate();
    }

    public List<Path> getPaths() {
        // A copy, so callers cannot change the internal list; the Path objects themselves are
        // shared.
        return new ArrayList(paths);
    }

    // Returns the drawn strokes cropped to their bounds plus a 20px margin, the restored
    // signature if no stroke is drawn, or null if the pad is blank.
    public Bitmap getSignatureBitmap() {
        if (blank) {
            return null;
        }
        // Not blank but without strokes means only a restored bitmap is present.
        if (paths.isEmpty()) {
            return restoredBitmap;
        }
        // Full view-size transparent bitmap, so strokes can be drawn in their view coordinates
        // before cropping.
        Bitmap fullBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fullBitmap);
        Iterator it = paths.iterator();
        while (it.hasNext()) {
            canvas.drawPath((Path) it.next(), paint);
        }
        RectF strokeBounds = new RectF();
        boolean isFirst = true;
        Iterator it2 = paths.iterator();
        while (it2.hasNext()) {
            RectF pathBounds = new RectF();
            ((Path) it2.next()).computeBounds(pathBounds, true);
            if (isFirst) {
                strokeBounds.set(pathBounds);
                isFirst = false;
            } else {
                strokeBounds.union(pathBounds);
            }
        }
        // Bounds are truncated, padded by 20 and clamped to the view. Example on a 320px-wide view
        // with bounds left 10.7 and right 310.2: left = max(0, 10-20) = 0 and right = min(320,
        // 310+20) = 320.
        int left = Math.max(0, (int) strokeBounds.left - 20);
        int top = Math.max(0, (int) strokeBounds.top - 20);
        int right = Math.min(getWidth(), (int) strokeBounds.right + 20);
        int bottom = Math.min(getHeight(), (int) strokeBounds.bottom + 20);
        // If clamping leaves an empty rectangle, as when every stroke lies outside the view, the
        // uncropped bitmap is returned.
        if (right <= left || bottom <= top) {
            return fullBitmap;
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(fullBitmap, left, top, right - left, bottom - top);
        // The crop is its own bitmap, so the full-size one is released.
        fullBitmap.recycle();
        return croppedBitmap;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator it = paths.iterator();
        while (it.hasNext()) {
            canvas.drawPath((Path) it.next(), paint);
        }
        // The stroke still being drawn is painted on top of the committed ones.
        if (currentPath != null) {
            canvas.drawPath(currentPath, paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!interactive) {
            return false;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int action = motionEvent.getAction();
        // getAction is not masked: ACTION_DOWN (0) starts a stroke, ACTION_UP (1) commits it,
        // ACTION_MOVE (2) extends it, ACTION_CANCEL (3) drops it, and anything else goes to the
        // superclass.
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    // Cancel discards the stroke in progress; blank then depends only on the
                    // committed strokes.
                    if (action == 3) {
                        currentPath = null;
                        blank = paths.isEmpty();
                        invalidate();
                    }
                    return super.onTouchEvent(motionEvent);
                }
                // The curve runs to the midpoint of the last and current points, using the last
                // point as control. Example: last (0,0) and now (10,4) give control (0,0) and end
                // (5,2).
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            // Ends exactly at the lift point, so the final half-segment left by the midpoint
            // smoothing is drawn.
            currentPath.lineTo(x, y);
            paths.add(currentPath);
            currentPath = null;
            invalidate();
            return true;
        }
        Path path = new Path();
        currentPath = path;
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        blank = false;
        // A new stroke makes earlier undone strokes unreachable for redo.
        undonePaths.clear();
        invalidate();
        return true;
    }

    /**
     * While false, onTouchEvent returns false at once and no stroke is started.
     */
    public void setInteractive(boolean enabled) {
        interactive = enabled;
    }

    public void setPaths(List<Path> list) {
        paths.clear();
        if (list != null) {
            paths.addAll(list);
        }
        undonePaths.clear();
        currentPath = null;
        // Blank only when the restored list is empty or null.
        blank = paths.isEmpty();
        invalidate();
    }

    // Clears the pad; the bitmap is not drawn, but kept for getSignatureBitmap.
    public void setSignatureBitmap(Bitmap bitmap) {
        paths.clear();
        undonePaths.clear();
        currentPath = null;
        blank = true;
        invalidate();
        restoredBitmap = bitmap;
        // A null bitmap leaves the pad blank. Otherwise getSignatureBitmap returns this bitmap
        // until a stroke is drawn.
        blank = bitmap == null;
    }
}
