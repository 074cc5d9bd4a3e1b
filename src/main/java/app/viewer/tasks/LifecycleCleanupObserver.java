/*
 * Reacts to lifecycle events of the BaseActivity it was built with, and the mode fixed at
 * construction picks which cleanup path onStateChanged runs. Events other than the one each path
 * checks are ignored, and each path acts on owner rather than the source passed in.
 */
package app.viewer.tasks;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

// Mode 0 cancels pending input events when the activity stops; any other mode
// releases the activity's resources when it is destroyed.
public final class LifecycleCleanupObserver implements LifecycleEventObserver {
    public final int mode;
    public final BaseActivity owner;

    public LifecycleCleanupObserver(BaseActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (mode) {
            case 0:
                Activity activity = owner;
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        // peekDecorView returns null instead of creating a decor view, so a stop
                        // before any window content exists does nothing.
                        View peekDecorView = window.peekDecorView();
                        if (peekDecorView != null) {
                            peekDecorView.cancelPendingInputEvents();
                        }
                    }
                }
                break;
            default:
                BaseActivity host = owner;
                if (event == Lifecycle.Event.ON_DESTROY) {
                    host.contextHelper.context = null;
                    // A configuration change recreates the activity, so the retained store
                    // survives it and is cleared only on a final destroy.
                    if (!host.isChangingConfigurations()) {
                        host.getRetainedStore().clear();
                    }
                    ThemeManager themeManager = host.themeManager;
                    Activity hostActivity = themeManager.activity;
                    // themeManager is both a posted runnable and a draw listener on the decor
                    // view, so both are removed.
                    hostActivity.getWindow().getDecorView().removeCallbacks(themeManager);
                    hostActivity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(themeManager);
                }
                break;
        }
    }
}
