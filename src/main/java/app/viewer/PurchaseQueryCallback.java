/*
 * Handles two Play Billing answers for BillingManager. The purchases query sets the static
 * subscribed flag and saves it, acknowledging and recording each owned premium purchase along the
 * way. An in-app message that reports a subscription change runs that query again, so the saved
 * state follows changes made in that message.
 */
package app.viewer;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Answer to BillingManager.queryPurchases: the app is premium exactly while a purchased
 * "premium_sub" is owned. Also told when a Play in-app message changed the subscription.
 */
public final class PurchaseQueryCallback implements PurchasesResponseListener, InAppMessageResponseListener {
    public final BillingManager manager;

    public PurchaseQueryCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query changes nothing, so the last saved status stays in effect.
        if (billingResult.getResponseCode() != 0) {
            Log.w("BillingManager", "Purchase query failed. ResponseCode: " + billingResult.getResponseCode() + ", DebugMessage: " + billingResult.getDebugMessage());
            return;
        }
        // Starts false, so a successful query with no matching purchase turns premium off.
        boolean owned = false;
        // The loop does not stop at the first match, so every owned premium purchase is
        // acknowledged and recorded.
        for (Purchase purchase : purchases) {
            // 1 is PURCHASED.
            if (purchase.getProducts().contains("premium_sub") && purchase.getPurchaseState() == 1) {
                owned = true;
                if (!purchase.isAcknowledged()) {
                    manager.acknowledgePurchase(purchase);
                }
                manager.recordSubscriptionStart(purchase);
            }
        }
        // Set only after the whole list is checked, then saved, which is when BillingManager
        // notifies its state listeners.
        BillingManager.subscribed = owned;
        manager.saveSubscriptionStatus();
    }

    @Override
    public void onInAppMessageResponse(InAppMessageResult result) {
        if (result.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
            manager.queryPurchases();
        }
    }
}
