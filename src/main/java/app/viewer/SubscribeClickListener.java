package app.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.material.button.MaterialButton;

/**
 * The paywall's subscribe button: starts the purchase flow. The paywall closes once the flow was
 * asked for; if it could not start, the button works again.
 */
public final class SubscribeClickListener implements View.OnClickListener {
    public final MaterialButton button;
    public final BillingManager manager;
    public final Activity activity;
    public final Dialog dialog;

    public SubscribeClickListener(MaterialButton button, BillingManager manager, Activity activity, Dialog dialog) {
        this.button = button;
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        button.setEnabled(false);
        manager.startPurchase(activity, ok -> {
            if (ok) {
                dialog.dismiss();
            } else {
                button.setEnabled(true);
            }
        });
    }
}
