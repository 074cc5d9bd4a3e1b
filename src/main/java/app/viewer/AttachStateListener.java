/*
 * Ties a Snackbar's lifetime to a view: when the view detaches from its window, the listener
 * unregisters itself and dismisses the snackbar, and attaching does nothing.
 */
package app.viewer;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final Snackbar callback;

    public AttachStateListener(Snackbar customSnackbar) {
        this.callback = customSnackbar;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        this.callback.dismiss();
    }
}
