package app.viewer;

/**
 * Result of BillingManager.startPurchase: true once the purchase flow was asked for, false when it
 * could not start (no activity, no connection or product details in time).
 */
public interface PurchaseCallback {
    void onDismissed(boolean ok);
}
