package com.ixsator.htmlviewer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Centralized pricing helper that reads prices and billing details from BillingManager.
 */
public class PricingHelper {
    private static final String TAG = "PricingHelper";
    
    /**
     * Gets the current subscription price as a formatted string (e.g., "$0.99")
     */
    public static String getCurrentPrice() {
        // Values come from BillingManager. This class only adds logging and text formatting.
        String price = BillingManager.getCurrentPrice();
        Log.d(TAG, "Current price: " + price);
        return price;
    }
    
    /**
     * Gets the original price shown for comparison
     */
    public static String getOriginalPrice() {
        String originalPrice = BillingManager.getOriginalPrice();
        Log.d(TAG, "Original price: " + originalPrice);
        return originalPrice;
    }
    
    /**
     * Gets a price comparison string (e.g., "Was $2.97, now $0.99")
     */
    public static String getPriceComparison() {
        String currentPrice = getCurrentPrice();
        String originalPrice = getOriginalPrice();
        // The original price comes first, then the current one, e.g. "Was $2.97, now $0.99".
        return String.format("Was %s, now %s", originalPrice, currentPrice);
    }
    
    /**
     * Gets the billing period label for display ("monthly" or "yearly")
     */
    public static String getBillingPeriodLabel() {
        String period = BillingManager.getCurrentBillingPeriod();
        // Exact one-year and one-month codes are matched first, ignoring case.
        if ("P1Y".equalsIgnoreCase(period)) return "yearly";
        if ("P1M".equalsIgnoreCase(period)) return "monthly";
        // Other ISO 8601 periods are classified by their unit
        if (period != null && period.startsWith("P") && period.endsWith("M")) return "monthly";
        if (period != null && period.startsWith("P") && period.endsWith("Y")) return "yearly";
        // Fallback to monthly for any other case
        return "monthly";
    }
    
    /**
     * Gets formatted billing period line (e.g., "Billed monthly • Cancel anytime")
     */
    public static String getBillingPeriodLine() {
        return "Billed " + getBillingPeriodLabel() + " • Cancel anytime";
    }
    
    /**
     * Checks if there's a trial period available
     */
    public static boolean hasTrialPeriod() {
        return BillingManager.hasTrialPeriod();
    }
    
    /**
     * Gets trial text if available (e.g., "7-day free trial")
     */
    public static String getTrialText() {
        if (hasTrialPeriod()) {
            // The text is always seven days, whatever trial length BillingManager reports.
            return "7-day free trial";
        }
        // Returns empty rather than null when there is no trial.
        return "";
    }
    
    /**
     * Checks if user is currently subscribed
     */
    public static boolean isSubscribed(Context context) {
        return BillingManager.isSubscribed(context);
    }
    
    /**
     * Starts the subscription purchase flow
     * Safe wrapper that requires an Activity context
     */
    public static void startSubscriptionPurchase(Context context) {
        // The purchase flow needs an Activity. Any other Context is only logged, and no flow
        // starts.
        if (context instanceof Activity) {
            BillingManager.getInstance(context).startSubscriptionPurchase((Activity) context);
        } else {
            Log.e(TAG, "Context must be an Activity to start subscription purchase");
        }
    }
    
    /**
     * Returns the fixed discount percentage shown to users
     */
    public static int getDiscountPercentage() {
        // This is a fixed value, not computed from the current and original prices.
        return 67;
    }
    
    /**
     * Debug method to log all pricing info
     */
    public static void logPricingInfo() {
        Log.d(TAG, "=== PRICING INFO ===");
        Log.d(TAG, "Current Price: " + getCurrentPrice());
        Log.d(TAG, "Original Price (3x): " + getOriginalPrice());
        Log.d(TAG, "Price Comparison: " + getPriceComparison());
        Log.d(TAG, "Discount: " + getDiscountPercentage() + "%");
        Log.d(TAG, "Has Trial: " + hasTrialPeriod());
        Log.d(TAG, "Trial Text: " + getTrialText());
        Log.d(TAG, "==================");
    }
}
