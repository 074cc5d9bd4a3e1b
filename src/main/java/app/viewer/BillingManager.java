/*
 * Manages one Google Play Billing subscription: it connects a BillingClient, picks an offer and
 * the prices shown for it, launches the purchase, and handles purchase updates. State is split in
 * two. Statics (subscribed, prices, trial and pendingOffer) are visible to any caller, while the
 * instance holds the client, the connection flags and the product list; getInstance keeps a single
 * instance. Subscription status is seeded from SharedPreferences at construction, set true when
 * onPurchasesUpdated sees a purchased premium_sub item, and written back by
 * saveSubscriptionStatus. startPurchase launches at once only when the client is connected,
 * launchReady is set and product details exist; otherwise it reconnects if needed and retries once
 * a second.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixsator.htmlviewer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.core.ActionHandler;
import app.results.ExportResultRunnable;
import app.tasks.TaskRunner;

public final class BillingManager implements PurchasesUpdatedListener {
    /**
     * Static ISO 8601 period of the paid phase; resetOffer sets "P1M" or "P1Y", and applyOffer
     * replaces it with the offer's value when that value is non-null.
     */
    public static String billingPeriod = "P1M";
    public static BillingManager instance;
    public static boolean offerSelected;
    public static String originalPrice;
    public static String trialPeriod;
    public WeakReference activityRef;
    public String basePlanId;
    public final BillingClient billingClient;
    public final Context context;
    public boolean connected;
    public boolean connecting;
    /**
     * launchBillingFlow reads element 0 as the subscription product, so the list must be non-empty
     * before that call; startPurchase checks this first.
     */
    public final ArrayList productDetails;
    public final CopyOnWriteArrayList purchaseListeners;
    public final CopyOnWriteArrayList stateListeners;
    public boolean inAppMessagesShown = false;
    /**
     * Must be true, together with connected and a non-empty productDetails, for startPurchase to
     * launch the flow straight away.
     */
    public boolean launchReady = false;
    /**
     * Its owner is used as a concurrent key set of purchase tokens whose acknowledgement has
     * started, so acknowledgePurchase skips a token already in the set.
     */
    public final ViewerCallback pendingTokens = new ViewerCallback(1);
    public static boolean subscribed = false;
    public static String monthlyPrice = "$0.99";
    public static boolean hasTrial = false;
    /**
     * Last offer chosen by applyOffer; resetOffer leaves it alone, so launchBillingFlow can still
     * fall back to it when selectOffer returns null.
     */
    public static ProductDetails.SubscriptionOfferDetails pendingOffer = null;
    /**
     * Main-looper handler for the delayed refresh, the retry loop and work posted from background
     * threads.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BillingManager(Context context) {
        this.productDetails = new ArrayList();
        this.connected = false;
        this.connecting = false;
        this.stateListeners = new CopyOnWriteArrayList();
        this.purchaseListeners = new CopyOnWriteArrayList();
        // Only the application context is kept, so the long-lived instance holds no Activity.
        this.context = context.getApplicationContext();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The base plan chosen here drives both selectOffer and resetOffer, so it must be read
        // before resetOffer runs.
        this.basePlanId = defaultPrefs.getString("selected_base_plan_id", "p1m");
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        boolean lastKnown = appPrefs.getBoolean("last_known_subscription_status", false);
        if (!lastKnown) {
            subscribed = false;
        } else {
            // A grace time of 0 means no expiry, so the cached true is kept. A grace time already
            // in the past resets the status to false, writes that back and removes the grace key.
            long graceUntil = appPrefs.getLong("entitlement_grace_until", 0);
            if (graceUntil > 0 && System.currentTimeMillis() > graceUntil) {
                Log.i("BillingManager", "Cached entitlement grace expired; starting as not subscribed");
                subscribed = false;
                appPrefs.edit().putBoolean("last_known_subscription_status", false).remove("entitlement_grace_until").apply();
            } else {
                subscribed = true;
                Log.d("BillingManager", "Seeded entitlement from cache: subscribed");
            }
        }
        resetOffer();
        // This manager is the purchases listener, and pending purchases are enabled for one-time
        // products.
        this.billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        /* left out: billing-library internals (BillingClient.Builder.build()), replaced by the call above
        b0.f_2 builder = new b0.f_2(this.context);
        builder.a = new H3.a_2();
        builder.c = this;
        // The listener is always this, so these checks pass and the first client branch below is
        // the one taken.
        if (((BillingManager) builder.c) == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (((H3.a_2) builder.a) == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        ((H3.a_2) builder.a).getClass();
        if (((BillingManager) builder.c) != null) {
            H3.a_2 pendingPurchasesParams = (H3.a_2) builder.a;
            BillingManager listener = (BillingManager) builder.c;
            this.billingClient = builder.a()
                    ? new p1.n_2(pendingPurchasesParams, this.context, listener, builder)
                    : new p1.a_2(pendingPurchasesParams, this.context, listener, builder);
        } else {
            H3.a_2 pendingPurchasesParams = (H3.a_2) builder.a;
            this.billingClient = builder.a()
                    ? new p1.n_2(pendingPurchasesParams, this.context, builder)
                    : new p1.a_2(pendingPurchasesParams, this.context, builder);
        }
        */
        // Connects right away. The delayed runnable fires 30 minutes (1,800,000 ms) after
        // construction.
        startConnection();
        this.handler.postDelayed(new DelayedRefreshRunnable(this), 1800000L);
    }

    // The original price is shown as three times the given price, keeping its currency symbol.
    public static String calculateOriginalPrice(String price) {
        String suffix;
        String currencySymbol;
        String amount;
        try {
            // Only digits, dots and commas are kept, and a lone comma is treated as the decimal
            // mark. For example, "1,99 €" becomes "1.99", which is multiplied by 3 and prefixed
            // with "€" to give "€5.97". "1,234.56" keeps both marks, so parseDouble throws and the
            // fallback is used.
            currencySymbol = price.replaceAll("[^0-9.,]", "");
            if (currencySymbol.contains(",") && !currencySymbol.contains(".")) {
                currencySymbol = currencySymbol.replace(",", ".");
            }
            // Whatever is left after removing digits, separators and whitespace is the currency
            // symbol, always placed before the amount. The number uses the default locale's
            // formatting.
            amount = String.format("%s%.2f", price.replaceAll("[0-9.,\\s]", ""), Double.parseDouble(currencySymbol) * 3.0);
            return amount;
        } catch (Exception e) {
            String str = "BillingManager";
            Log.w(str, "Failed to calculate original price from: " + price, e);
            try {
                // The fallback repeats the same steps on the current monthlyPrice, and a fixed
                // string is used if that fails too, so any input, including null, yields a string.
                String fallbackDigits = monthlyPrice.replaceAll("[^0-9.,]", "");
                if (fallbackDigits.contains(",") && !fallbackDigits.contains(".")) {
                    fallbackDigits = fallbackDigits.replace(",", ".");
                }
                String formatted = String.format("%s%.2f", monthlyPrice.replaceAll("[0-9.,\\s]", ""),
                        Double.parseDouble(fallbackDigits) * 3.0);
                suffix = formatted;
            } catch (Exception e2) {
                Log.e(str, "Failed to calculate fallback original price", e2);
                suffix = "$3.87";
            }
            return suffix;
        }
    }

    /**
     * Offers are tried in priority order: the one whose base plan equals planId, then "p1m", then
     * the first listed. Null is returned when skuDetails is null or has no offers. For example,
     * planId "p6m" with offers [p1y, p1m] gives p1m.
     */
    public static ProductDetails.SubscriptionOfferDetails selectOffer(ProductDetails skuDetails, String planId) {
        if (skuDetails != null) {
            List selected = skuDetails.getSubscriptionOfferDetails();
            if (selected != null && !selected.isEmpty()) {
                if (planId != null) {
                    for (ProductDetails.SubscriptionOfferDetails offer : (List<ProductDetails.SubscriptionOfferDetails>) selected) {
                        if (planId.equals(offer.getBasePlanId())) {
                            return offer;
                        }
                    }
                }
                for (ProductDetails.SubscriptionOfferDetails offer : (List<ProductDetails.SubscriptionOfferDetails>) selected) {
                    if ("p1m".equals(offer.getBasePlanId())) {
                        return offer;
                    }
                }
                return (ProductDetails.SubscriptionOfferDetails) selected.get(0);
            }
        }
        return null;
    }

    /**
     * The class lock ensures the instance is created once across threads. The context passed to
     * later calls is ignored.
     */
    public static synchronized BillingManager getInstance(Context context) {
        BillingManager billingManager;
        synchronized (BillingManager.class) {
            if (instance == null) {
                instance = new BillingManager(context);
            }
            billingManager = instance;
        }
        return billingManager;
    }

    /**
     * The debug preference can only force the result to true; it never hides a real subscription.
     */
    public static boolean isSubscribed(Context context) {
        boolean debugSubscription = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_subscription", false);
        boolean actualSubscription = subscribed;
        Log.d("BillingManager", "Subscription check: debug=" + debugSubscription + ", actual=" + actualSubscription + ", final=" + (debugSubscription || actualSubscription));
        return debugSubscription || actualSubscription;
    }

    /**
     * Only single-unit periods are handled. "P1M" gives 30.44 days, which is 2,630,016,000 ms;
     * "P1W" gives 604,800,000 ms; and "P1Y" gives 31,557,600,000 ms. A compound period such as
     * "P1Y2M", an unknown unit, null, or anything shorter than three characters yields 0.
     */
    public static long parseBillingPeriodMillis(String period) {
        if (period == null || period.length() < 3 || period.charAt(0) != 'P') {
            return 0;
        }
        try {
            int value = Integer.parseInt(period.substring(1, period.length() - 1));
            char unit = period.charAt(period.length() - 1);
            if (unit == 'D') {
                return ((long) value) * 86400000;
            }
            if (unit == 'M') {
                return (long) (((double) value) * 30.44d * 86400000.0d);
            }
            if (unit == 'W') {
                return ((long) (value * 7)) * 86400000;
            }
            if (unit == 'Y') {
                return (long) (365.25d * ((double) value) * 86400000.0d);
            }
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null token, or a token already in pendingTokens, skips the request and logs the same
     * message. ActionHandler receives the result, keyed by the token.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken != null) {
            ViewerCallback viewerCallback = this.pendingTokens;
            if (((ConcurrentHashMap.KeySetView) viewerCallback.owner).add(purchaseToken)) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                /* left out: billing-library internals, replaced by AcknowledgePurchaseParams.newBuilder()
                E6.j_2 params = new E6.j_2();
                params.b = purchaseToken;
                */
                this.billingClient.acknowledgePurchase(params, new ActionHandler(3, this, purchaseToken));
                return;
            }
        }
        Log.d("BillingManager", "Acknowledgement already in flight for this purchase, skipping duplicate");
    }

    public final void applyOffer(ProductDetails skuDetails) {
        List pricingPhaseList;
        ProductDetails.SubscriptionOfferDetails selected = selectOffer(skuDetails, this.basePlanId);
        if (selected == null) {
            Log.w("BillingManager", "No offer details found for basePlanId=" + this.basePlanId);
            resetOffer();
            return;
        }
        // pendingOffer is stored even when the checks below reset the displayed prices.
        pendingOffer = selected;
        ProductDetails.PricingPhases pricing = selected.getPricingPhases();
        if (pricing != null) {
            pricingPhaseList = pricing.getPricingPhaseList();
        } else {
            pricingPhaseList = null;
        }
        if (pricingPhaseList == null || pricingPhaseList.isEmpty()) {
            Log.w("BillingManager", "No pricing phases for basePlanId=" + this.basePlanId);
            resetOffer();
            return;
        }
        ProductDetails.PricingPhase trialPhase = (ProductDetails.PricingPhase) pricingPhaseList.get(0);
        // The last phase is taken as the recurring paid price, and the first phase as a possible
        // trial.
        ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase) pricingPhaseList.get(pricingPhaseList.size() - 1);
        // A free first phase ahead of the paid phase counts as a trial.
        boolean trial = pricingPhaseList.size() > 1 && trialPhase.getPriceAmountMicros() == 0;
        // For example, phases [free "P1W", "$0.99" "P1M"] give hasTrial true, trialPeriod "P1W",
        // monthlyPrice "$0.99" and originalPrice "$2.97". A single paid phase gives no trial.
        hasTrial = trial;
        trialPeriod = trial ? trialPhase.getBillingPeriod() : null;
        monthlyPrice = pricingPhase.getFormattedPrice();
        billingPeriod = pricingPhase.getBillingPeriod() != null ? pricingPhase.getBillingPeriod() : billingPeriod;
        originalPrice = calculateOriginalPrice(pricingPhase.getFormattedPrice());
        offerSelected = true;
        Log.d("BillingManager", "Offer selected: basePlanId=" + selected.getBasePlanId() + ", price=" + pricingPhase.getFormattedPrice() + ", billingPeriod=" + billingPeriod + ", originalPrice=" + originalPrice + ", hasTrial=" + hasTrial + ", trialPeriod=" + trialPeriod);
        runOnMainThread(new app.dispatch.TaskRunner(this, true));
    }

    public final void launchBillingFlow(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e("BillingManager", "Cannot launch billing flow: activity is null or no longer valid");
            return;
        }
        // This throws if productDetails is empty, so callers must check it first, as startPurchase
        // does.
        ProductDetails subscription = (ProductDetails) this.productDetails.get(0);
        ProductDetails.SubscriptionOfferDetails offer = selectOffer(subscription, this.basePlanId);
        // When the chosen plan is not among the current details, the offer remembered by
        // applyOffer is used instead.
        if (offer == null && pendingOffer != null) {
            offer = pendingOffer;
        }
        if (offer == null) {
            Log.e("BillingManager", "No subscription offer details available");
            showToast(activity, activity.getString(R.string.error_product_info));
            return;
        }
        Log.d("BillingManager", "Launching billing flow...");
        // The chosen offer's token is the one bought. An empty token throws, and this method
        // does not catch it.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(subscription).setOfferToken(offer.getOfferToken()).build())).build();
        /* left out: billing-library internals (BillingFlowParams and ProductDetailsParams builders), replaced by the call above
        b8.a_2 builder = new b8.a_2(23, false);
        builder.c = subscription;
        if (subscription.a() != null) {
            subscription.a().getClass();
            String offerToken = subscription.a().a;
            if (offerToken != null) {
                builder.n = offerToken;
            }
        }
        // The chosen offer's token overrides the default token set above. An empty token throws,
        // and this method does not catch it.
        String offerToken2 = offer.b;
        if (TextUtils.isEmpty(offerToken2)) {
            throw new IllegalArgumentException("offerToken can not be empty");
        }
        builder.n = offerToken2;
        if (((p1.g_2) builder.c) == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        List<p1.b_2> productDetailsParamsList = Collections.singletonList(new p1.b_2(builder));
        ArrayList<p1.b_2> paramsList = new ArrayList<>(productDetailsParamsList);
        boolean noProducts = paramsList.isEmpty();
        if (noProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        for (p1.b_2 params : paramsList) {
            if (params == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
        }
        F0.b_2 billingFlowParams = new F0.b_2(0);
        // The flag is set only when the first product's JSON carries a non-empty packageName.
        billingFlowParams.b = (noProducts || ((p1.b_2) paramsList.get(0)).a.b.optString("packageName").isEmpty()) ? false : true;
        boolean containsEmptyString = !TextUtils.isEmpty((CharSequence) null) || !TextUtils.isEmpty((CharSequence) null);
        boolean isEmpty = TextUtils.isEmpty((CharSequence) null);
        if (containsEmptyString && !isEmpty) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        billingFlowParams.c = new v2.q_2();
        billingFlowParams.r = new ArrayList();
        billingFlowParams.n = com.google.android.gms.internal.play_billing.r_2.m(paramsList);
        p1.c_2 responseCode = this.billingClient.b(activity, billingFlowParams);
        */
        BillingResult responseCode = this.billingClient.launchBillingFlow(activity, billingFlowParams);
        // Any code other than 0 (OK) means the flow did not open; the user gets a toast and no
        // callback is made from here.
        if (responseCode.getResponseCode() != 0) {
            Log.e("BillingManager", "Failed to launch billing flow. ResponseCode: " + responseCode.getResponseCode() + ", DebugMessage: " + responseCode.getDebugMessage());
            showToast(activity, activity.getString(R.string.error_start_purchase));
            return;
        }
        Log.d("BillingManager", "Billing flow launched successfully");
    }

    /**
     * The callback always runs on the main thread, whichever thread reports the result.
     */
    public final void notifyResult(PurchaseCallback callback, boolean success) {
        runOnMainThread(new ExportResultRunnable(4, callback, success));
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("BillingManager", "Purchases updated. ResponseCode: " + billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        Context appContext = this.context;
        // OK (0) with a list processes each purchase. OK with a null list falls through to the
        // failure toast below.
        if (responseCode == 0 && purchases != null) {
            Log.d("BillingManager", "Purchase successful. Processing " + purchases.size() + " purchases");
            Iterator it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                // Purchases that do not include premium_sub are ignored.
                if (purchase.getProducts().contains("premium_sub")) {
                    Log.d("BillingManager", "Premium subscription purchase state: " + purchase.getPurchaseState());
                    // The states are 0 unspecified, 1 purchased and 2 pending. Only a purchased
                    // state changes subscription status or stored data.
                    switch (purchase.getPurchaseState()) {
                        case 0:
                            Log.w("BillingManager", "Purchase in unspecified state");
                            showToast(null, appContext.getString(R.string.error_purchase_unexpected));
                            continue;
                        case 1:
                            subscribed = true;
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            }
                            // This runs after acknowledgement is started but reads trialPeriod, so
                            // it depends on applyOffer having run for the same offer.
                            recordSubscriptionStart(purchase);
                            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("premium_welcome_pending", true).apply();
                            // Persisting comes last, after the welcome flag is written, so
                            // whatever the status change triggers on the main thread sees all the
                            // prior updates.
                            saveSubscriptionStatus();
                            continue;
                        case 2:
                            showToast(null, appContext.getString(R.string.msg_purchase_pending));
                            continue;
                    }
                }
            }
            return;
        }
        // 1 is the user-canceled code, which gets its own message instead of the generic failure
        // toast.
        if (billingResult.getResponseCode() == 1) {
            Log.d("BillingManager", "User canceled the purchase");
            showToast(null, appContext.getString(R.string.error_purchase_canceled));
            return;
        }
        Log.e("BillingManager", "Purchase failed. ResponseCode: " + billingResult.getResponseCode() + ", DebugMessage: " + billingResult.getDebugMessage());
        showToast(null, appContext.getString(R.string.error_purchase_failed));
    }

    /**
     * Queries owned subscriptions asynchronously; PurchaseQueryCallback receives the result.
     */
    public final void queryPurchases() {
        PurchaseQueryCallback callback = new PurchaseQueryCallback(this);
        BillingClient client = this.billingClient;
        client.getClass();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), callback);
        /* left out: billing-library internals (BillingClient.queryPurchasesAsync), replaced by the call above
        // The query is given 30000 ms. If it cannot be started, the callback still gets the
        // client's error result.
        if (p1.a_2.g(new J1.f_2(client, callback), 30000, new i1.a_2(client, callback, 8, false), client.t(), client.f()) == null) {
            p1.c_2 result = client.w();
            client.A(25, 9, result);
            callback.b(result, com.google.android.gms.internal.play_billing.v_2.v);
        }
        */
    }

    /**
     * Only missing keys are written, so repeat purchases never move the first start time or the
     * trial end. For example, purchase time T with trialPeriod "P1W" stores trial_end_at = T +
     * 604,800,000. Nothing is saved when neither key changes.
     */
    public final void recordSubscriptionStart(Purchase purchase) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        android.content.SharedPreferences.Editor editor = appPrefs.edit();
        boolean dirty = false;
        if (!appPrefs.contains("subscribed_since")) {
            editor.putLong("subscribed_since", purchase.getPurchaseTime());
            dirty = true;
        }
        if (!appPrefs.contains("trial_end_at") && trialPeriod != null) {
            long trialMillis = parseBillingPeriodMillis(trialPeriod);
            if (trialMillis > 0) {
                editor.putLong("trial_end_at", purchase.getPurchaseTime() + trialMillis);
                dirty = true;
            } else {
                Log.w("BillingManager", "Could not parse trial period from Play offer: " + trialPeriod);
            }
        }
        if (dirty) {
            editor.apply();
        }
    }

    /**
     * A "p1y" plan falls back to "P1Y" at "$9.99", which gives originalPrice "$29.97"; any other
     * plan gets "P1M" at "$0.99", which gives "$2.97". pendingOffer is left unchanged.
     */
    public final void resetOffer() {
        if ("p1y".equals(this.basePlanId)) {
            billingPeriod = "P1Y";
            monthlyPrice = "$9.99";
        } else {
            billingPeriod = "P1M";
            monthlyPrice = "$0.99";
        }
        hasTrial = false;
        trialPeriod = null;
        offerSelected = false;
        originalPrice = calculateOriginalPrice(monthlyPrice);
    }

    /**
     * attemptsLeft of zero or less ends the wait: a toast is shown if the activity is still alive,
     * and the callback gets false. Otherwise a check is scheduled 1000 ms later. The weak
     * reference keeps pending retries from holding the activity.
     */
    public final void retryProductDetails(WeakReference activityReference, int attemptsLeft, PurchaseCallback callback) {
        if (attemptsLeft <= 0) {
            Log.w("BillingManager", "Gave up waiting for product details");
            Activity activity = (Activity) activityReference.get();
            if (activity != null && !activity.isFinishing()) {
                showToast(activity, activity.getString(R.string.error_product_details_loading));
            }
            notifyResult(callback, false);
            return;
        }
        this.handler.postDelayed(new RetryProductDetailsRunnable(this, activityReference, callback, attemptsLeft), 1000);
    }

    /**
     * Work runs inline on the main thread and is posted from any other thread, so callers need not
     * know where they run.
     */
    public final void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            this.handler.post(action);
        }
    }

    public final void saveSubscriptionStatus() {
        // The constructor reads this status on the next start to seed subscribed.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putLong("last_subscription_change", System.currentTimeMillis()).putBoolean("last_known_subscription_status", subscribed).apply();
        Log.i("BillingManager", "Subscription status changed, saved to preferences");
        // The value is captured now, so the posted work sees the status as of this save.
        boolean finalSubscribed = subscribed;
        runOnMainThread(new ExportResultRunnable(3, this, finalSubscribed));
    }

    /**
     * Messages are shown at most once per instance. When the client is not connected, the activity
     * is remembered and the flag stays false, so a later call can still show them.
     */
    public final void showInAppMessages(Activity activity) {
        if (this.inAppMessagesShown || activity.isFinishing()) {
            return;
        }
        if (!this.connected) {
            this.activityRef = new WeakReference(activity);
            return;
        }
        this.inAppMessagesShown = true;
        // Category 2 is TRANSACTIONAL (payment issues).
        InAppMessageParams params = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(2).build();
        /* left out: billing-library internals, replaced by InAppMessageParams.newBuilder()
        HashSet types = new HashSet();
        types.add(2);
        m.Y0_2 params = new m.Y0_2(types);
        */
        try {
            // Failures are logged and swallowed; the flag stays true, so no retry follows.
            this.billingClient.showInAppMessages(activity, params, new PurchaseQueryCallback(this));
        } catch (Exception e) {
            Log.w("BillingManager", "showInAppMessages failed", e);
        }
    }

    /**
     * Without an activity, the message is posted to a fresh main-looper handler and handled with
     * this manager.
     */
    public final void showToast(Activity activity, String message) {
        if (activity != null) {
            activity.runOnUiThread(new TaskRunner(5, activity, message));
        } else {
            new Handler(Looper.getMainLooper()).post(new TaskRunner(6, this, message));
        }
    }

    /**
     * The connecting flag blocks a second start while one is pending. If the client is already
     * ready, only connected is set; otherwise ViewerCallback(2) handles the outcome.
     */
    public final void startConnection() {
        BillingClient client = this.billingClient;
        client.getClass();
        if (!client.isReady()) {
            if (this.connecting) {
                Log.d("BillingManager", "startConnection: connection already in progress, skipping duplicate attempt");
                return;
            } else {
                this.connecting = true;
                client.startConnection(new ViewerCallback(2, this));
                return;
            }
        }
        this.connected = true;
    }

    public final void refreshSubscriptionStatus() {
        Log.d("BillingManager", "Manual subscription status refresh requested");
        // When not connected, only a reconnect is started; no purchase query is sent from this
        // call.
        if (this.connected) {
            queryPurchases();
            return;
        }
        Log.w("BillingManager", "Cannot refresh - billing service not connected");
        startConnection();
    }

    public final void startPurchase(Activity activity, PurchaseCallback callback) {
        Log.d("BillingManager", "Starting subscription purchase...");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e("BillingManager", "Cannot start purchase: activity is null or no longer valid");
            notifyResult(callback, false);
        } else {
            // This check guarantees the non-empty productDetails that launchBillingFlow needs.
            if (this.connected && this.launchReady && !this.productDetails.isEmpty()) {
                launchBillingFlow(activity);
                // True is reported once launchBillingFlow returns, even when that method only
                // logged and toasted a failure.
                notifyResult(callback, true);
                return;
            }
            if (!this.connected) {
                Log.w("BillingManager", "Billing service not connected; reconnecting before purchase");
                startConnection();
            }
            // Allows six retries one second apart before giving up.
            retryProductDetails(new WeakReference(activity), 6, callback);
        }
    }
}
