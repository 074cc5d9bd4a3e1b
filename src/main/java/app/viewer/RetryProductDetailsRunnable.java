/*
 * One step of a polling loop run by BillingManager.startPurchase. Each run either launches the
 * purchase flow and reports success, or hands control back to retryProductDetails with one attempt
 * fewer.
 */
package app.viewer;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * One wait step of BillingManager.startPurchase: once connected with product details loaded the
 * purchase flow starts; otherwise the next attempt is scheduled.
 */
public final class RetryProductDetailsRunnable implements Runnable {
    public final BillingManager manager;
    /**
     * Held weakly so a pending retry does not keep a closed activity in memory.
     */
    public final WeakReference activityReference;
    public final PurchaseCallback callback;
    public final int attemptsLeft;

    public RetryProductDetailsRunnable(BillingManager manager, WeakReference activityReference, PurchaseCallback callback, int attemptsLeft) {
        this.manager = manager;
        this.activityReference = activityReference;
        this.callback = callback;
        this.attemptsLeft = attemptsLeft;
    }

    @Override
    public void run() {
        Activity activity = (Activity) activityReference.get();
        // All five conditions are required; a finished or collected activity also leads to another
        // retry rather than an immediate stop.
        if (activity != null && !activity.isFinishing() && manager.connected && manager.launchReady && !manager.productDetails.isEmpty()) {
            manager.launchBillingFlow(activity);
            manager.notifyResult(callback, true);
            return;
        }
        manager.retryProductDetails(activityReference, attemptsLeft - 1, callback);
    }
}
