/*
 * Handles the Play Billing product-details answer for BillingManager. On success it refreshes the
 * manager's cached details, sets launchReady, which RetryProductDetailsRunnable checks before it
 * starts the purchase flow, and passes the first product to applyOffer.
 */
package app.viewer;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.List;

/**
 * Receives the subscription's product details: keeps them, allows the purchase flow and applies the
 * offer of the chosen base plan (prices, trial).
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final BillingManager manager;

    public ProductDetailsCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
        List<ProductDetails> details = result.getProductDetailsList();
        // On failure the cache and launchReady keep their earlier values, so a waiting purchase
        // keeps polling.
        if (billingResult.getResponseCode() != 0 || details.isEmpty()) {
            Log.w("BillingManager", "Product details query failed. ResponseCode: " + billingResult.getResponseCode() + ", DebugMessage: " + billingResult.getDebugMessage());
            return;
        }
        // Clearing first keeps a repeated query from adding the same products twice.
        manager.productDetails.clear();
        manager.productDetails.addAll(details);
        manager.launchReady = true;
        manager.applyOffer(details.get(0));
    }
}
