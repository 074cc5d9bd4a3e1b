package app.viewer;

import android.view.View;

import app.ui.CustomSnackbar;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final CustomSnackbar callback;

    public AttachStateListener(CustomSnackbar customSnackbar) {
        this.callback = customSnackbar;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // The listener is one-shot: it removes itself and then dismisses the snackbar with code 3
        // once the view leaves the window.
        view.removeOnAttachStateChangeListener(this);
        this.callback.dismiss(3);
    }
}
