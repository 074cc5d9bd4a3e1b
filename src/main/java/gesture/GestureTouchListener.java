package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's touches to a gesture detector. Kind 2 serves the sign screen's page image; the
 * detector's answer decides whether the touch is consumed.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    public final int kind;
    public final GestureDetector detector;

    public GestureTouchListener(int kind, GestureDetector detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.detector.onTouchEvent(motionEvent);
    }
}
