/*
 * Copies the animator's current value into both the left and right margins of a view's layout
 * params and reapplies them on each frame, so the view narrows or widens evenly on both sides;
 * every mode does the same.
 */
package app.viewer;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class MarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final View view;

    public final ViewGroup.MarginLayoutParams params;

    public final int mode;

    public MarginAnimatorListener(ViewGroup.MarginLayoutParams marginLayoutParams, View targetView, int i) {
        this.mode = i;
        this.params = marginLayoutParams;
        this.view = targetView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode){
            case 0:
                // The animator must produce Integer values, as ValueAnimator.ofInt does, or this
                // cast throws.
                final int intValue = (Integer) valueAnimator.getAnimatedValue();
                params.leftMargin = intValue;
                params.rightMargin = intValue;
                // Setting the params again is what makes the view lay out with the new margins.
                this.view.setLayoutParams(params);
                break;
            default:
                final int intValue2 = (Integer) valueAnimator.getAnimatedValue();
                params.leftMargin = intValue2;
                params.rightMargin = intValue2;
                this.view.setLayoutParams(params);

        }
    }
}
