package app.common;

import android.view.View;

/**
 * End action of a view animation. Kind 3: the refresh button's spin is over, so its rotation goes
 * back to 0 and the next spin turns it again.
 */
public final class ViewTask implements Runnable {
    public final View view;
    public final int kind;

    public ViewTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.setRotation(0f);
    }
}
