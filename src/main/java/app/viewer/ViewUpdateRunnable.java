/*
 * Runs one of two updates for a PricingViewHolder, picked by type. Type 0, used only while no
 * offer is selected, shows a retry state: it hides the badge, trial, savings and period views,
 * shows a message, and makes the subscribe button run a type 1 copy built from the same holder,
 * activity and handler. Type 1 redraws the holder, asks BillingManager to refresh the subscription
 * status, and schedules the holder's callback on the handler.
 */
package app.viewer;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class ViewUpdateRunnable implements Runnable {
    public final int type;
    public final PricingViewHolder owner;
    public final Activity activity;
    public final Handler handler;

    public ViewUpdateRunnable(PricingViewHolder owner, Activity activity, Handler handler, int type) {
        this.type = type;
        this.owner = owner;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                if (!BillingManager.offerSelected) {
                    PricingViewHolder pricingViewHolder = this.owner;
                    Activity screen = this.activity;
                    Handler handler = this.handler;
                    ViewUpdateRunnable refreshRunnable = new ViewUpdateRunnable(pricingViewHolder, screen, handler, 1);
                    TextView textView = pricingViewHolder.messageView;
                    MaterialButton materialButton = pricingViewHolder.subscribeButton;
                    Activity activity = pricingViewHolder.activity;
                    // The views are changed only while the holder's screen is alive, so a
                    // finishing or destroyed activity is left untouched.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        View view = pricingViewHolder.discountBadge;
                        if (view != null) {
                            // 8 is View.GONE and 0 is View.VISIBLE.
                            view.setVisibility(8);
                        }
                        if (textView != null) {
                            textView.setVisibility(0);
                            textView.setText(2132017861);
                        }
                        View view2 = pricingViewHolder.trialContainer;
                        if (view2 != null) {
                            view2.setVisibility(8);
                        }
                        View view3 = pricingViewHolder.savingsView;
                        if (view3 != null) {
                            view3.setVisibility(8);
                        }
                        View view4 = pricingViewHolder.periodView;
                        if (view4 != null) {
                            view4.setVisibility(8);
                        }
                        if (materialButton != null) {
                            materialButton.setText(2132017852);
                            materialButton.setEnabled(true);
                            // The button stays enabled, so every tap runs the refresh again and
                            // posts one more delayed callback.
                            materialButton.setOnClickListener(v -> refreshRunnable.run());
                        }
                    }
                }
                break;
            default:
                PricingViewHolder pricingViewHolder = this.owner;
                pricingViewHolder.updateViews();
                BillingManager.getInstance(this.activity).refreshSubscriptionStatus();
                // Posts the holder's callback, not this runnable, 8000 ms (8 seconds) later.
                this.handler.postDelayed(pricingViewHolder.callback, 8000L);
                break;
        }
    }
}
