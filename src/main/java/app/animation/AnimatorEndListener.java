package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.viewer.ProgressIndicatorHelper;

/**
 * Runs a step when an animation ends. Kind 15: the progress bar of a ProgressIndicatorHelper has
 * faded out; it is hidden and its alpha restored, so showing it again later gives a visible bar.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Kind 15 is the only kind the app creates.
        ProgressIndicatorHelper helper = (ProgressIndicatorHelper) target;
        helper.progressBar.setVisibility(View.GONE);
        helper.progressBar.setAlpha(1f);
    }
}
