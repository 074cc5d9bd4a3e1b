/*
 * Dispatches a dialog click by mode. Mode 0 treats the target as a list of Runnables and runs the
 * one at the clicked index. Any other mode treats the target as an Activity and finishes it.
 */
package app.viewer;

import android.content.DialogInterface;

import android.app.Activity;

import java.util.ArrayList;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogChoiceListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                ((Runnable) ((ArrayList) target).get(which)).run();
                break;
            default:
                ((Activity) target).finish();
                break;
        }
    }
}
