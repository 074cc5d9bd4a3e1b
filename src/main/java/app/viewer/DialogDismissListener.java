/*
 * When the dialog closes, this removes one purchase listener from BillingManager and drops every
 * pending callback and message on the given handler. Neither can then fire after dismissal.
 */
package app.viewer;

import android.content.DialogInterface;
import android.os.Handler;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final TaggedValue listener;
    public final Handler handler;
    public final BillingManager owner;

    public DialogDismissListener(BillingManager owner, TaggedValue listener, Handler handler) {
        this.owner = owner;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
            owner.purchaseListeners.remove(listener);
            handler.removeCallbacksAndMessages(null);
    }
}
