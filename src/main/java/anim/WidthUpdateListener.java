package anim;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's width: each animated int value (kind 2, the onboarding page dots) becomes the
 * view's layout width.
 */
public final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public WidthUpdateListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(params);
    }
}
