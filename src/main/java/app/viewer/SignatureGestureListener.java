package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixsator.htmlviewer.SignaturePlacementActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * Gestures on the sign screen's page image (kind 0). A tap on the page places what the chosen tool
 * asks for: pendingAction 1 the current date as text, 2 a check-mark stamp; 0 places nothing.
 */
public final class SignatureGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SignaturePlacementActivity activity;
    public final int kind;

    public SignatureGestureListener(SignaturePlacementActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    // The detector only reports the tap when the touch that starts it is taken.
    @Override
    public final boolean onDown(MotionEvent e) {
        return activity.pendingAction != 0;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        SignaturePlacementActivity activity = this.activity;
        int action = activity.pendingAction;
        RectF pageBounds = activity.getPageBounds();
        if (action == 0 || pageBounds == null || !pageBounds.contains(e.getX(), e.getY())) {
            return false;
        }
        Bitmap bitmap;
        int type;
        int sourceId;
        int widthDp;
        if (action == 1) {
            // Dates are kept as bitmaps (type 3), like typed signatures.
            bitmap = createTextBitmap(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
            type = 3;
            sourceId = 3;
            widthDp = 110;
        } else {
            // Stamp type 0 is drawn again as the check icon when the PDF is written.
            bitmap = DocumentUtils.createCheckIcon();
            type = 0;
            sourceId = 4;
            widthDp = 40;
        }
        // A width the user gave this kind of placement by resizing wins over the default.
        Integer remembered = (Integer) activity.pageWidths.get(sourceId);
        int width = remembered != null ? remembered : (int) (widthDp * activity.getResources().getDisplayMetrics().density);
        width = (int) Math.min(width, pageBounds.width() * 0.8f);
        activity.addPlacementView(bitmap, type, sourceId, e.getX(), e.getY(), width);
        return true;
    }

    // One line of text in the typed-signature style: 72px sans serif, 24px padding.
    public static Bitmap createTextBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(-15066598);
        paint.setTextSize(72.0f);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int width = (int) Math.ceil(Math.max(1.0f, paint.measureText(text))) + 48;
        int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 24.0f, 24 - fontMetrics.ascent, paint);
        return bitmap;
    }
}
