/*
 * One class serves several roles, keeping what it works on in the untyped owner field. Only
 * toString looks at kind, and the other methods simply cast owner. As a PDF status callback it
 * records page changes and forwards load success, errors and page updates to the owning
 * PdfViewerActivity's UI thread. As a billing listener it updates a BillingManager's connection
 * flags, queries purchases and product details on success, and schedules a task after a
 * disconnect. It also supplies address helpers and history-based URL scoring.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixsator.htmlviewer.PdfViewerActivity;

import app.tasks.TaskRunner;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.rajat.pdfviewer.PdfRendererView;

import java.io.IOException;
import java.lang.ref.Reference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class ViewerCallback implements PdfRendererView.StatusCallBack, BillingClientStateListener {
    /**
     * Any address containing one of these strings earns the popularity bonus in scoreUrl.
     */
    public static final String[] popularDomains = {
        "google.com", "youtube.com", "twitter.com", "instagram.com", "linkedin.com",
        "reddit.com", "wikipedia.org", "amazon.com", "netflix.com", "github.com",
        "stackoverflow.com", "medium.com", "duckduckgo.com", "bing.com"
    };
    public static final String[] tldSuffixes = {
        ".com", ".org", ".net", ".edu", ".gov", ".io", ".co", ".uk", ".de", ".fr"
    };
    public final int kind;
    /**
     * Holds a PdfViewerActivity, BillingManager, HistoryDatabaseHelper, concurrent set or address
     * string, depending on constructor and role.
     */
    public Object owner;

    public @Override
    void onPdfLoadStart() {
    }

    public @Override
    void onPdfLoadProgress(int progress, long downloadedBytes, Long totalBytes) {
    }

    public @Override
    void onPdfLoadSuccess(String str) {
        ((PdfViewerActivity) this.owner).runOnUiThread(new ViewerProgressRunnable(this, 0));
    }

    public @Override
    void onPageChanged(int current, int total) {
        PdfViewerActivity activity = (PdfViewerActivity) this.owner;
        // Stored as current plus one: a callback with 0 and 10 leaves currentPage 1 and pageCount
        // 10.
        activity.currentPage = current + 1;
        activity.pageCount = total;
        activity.runOnUiThread(new PdfProgressRunnable(current, this, total, 2));
    }

    public @Override
    void onError(Throwable e) {
        ((PdfViewerActivity) this.owner).runOnUiThread(new ViewerProgressRunnable(this, 1));
    }

    public @Override
    String toString() {
        switch (this.kind) {
            case 3:
                // Kind 3 treats owner as the address string.
                return "History [id=0, address=" + (String) this.owner + "]";
            default:
                return super.toString();
        }
    }

    public static String withScheme(String str, boolean z) {
        if (str.startsWith("http://") || str.startsWith("https://")) {
            return str;
        }
        // The flag picks the added scheme, true for https and false for http, and addresses
        // already carrying either scheme come back unchanged.
        return (z ? "https://" : "http://") + str;
    }

    public static String extractHost(String str) {
        try {
            if (!str.startsWith("http://") && !str.startsWith("https://")) {
                str = "https://" + str;
            }
            return new URL(str).getHost().toLowerCase();
        } catch (Exception e) {
            return str.toLowerCase();
        }
    }

    public ViewerCallback(Context context) {
        this.kind = 0;
        this.owner = new HistoryDatabaseHelper(context);
    }

    public ViewerCallback(int i) {
        this.kind = i;
        // Kind 3 leaves owner null, and every other kind gets a concurrent key set.
        if (i != 3) {
            this.owner = ConcurrentHashMap.newKeySet();
        }
    }

    public ViewerCallback(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    public int scoreUrl(String url, String query) {
        int score = ((HistoryDatabaseHelper) this.owner).getAllAddresses().contains(url) ? 100 : 0;
        if (url.startsWith("https://")) {
            score += 50;
        }
        String host = extractHost(url);
        if (host.equals(query) || host.equals("www." + query)) {
            score += 75;
        }
        for (String domain : popularDomains) {
            if (url.contains(domain)) {
                // Returning at the first match adds the bonus once, even when several domains
                // appear.
                return score + 25;
            }
        }
        return score;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w("BillingManager", "Billing service disconnected");
        BillingManager billingManager = (BillingManager) this.owner;
        // Both flags are cleared before a task built from this callback is posted to the manager's
        // handler 3000 ms later.
        billingManager.connected = false;
        billingManager.connecting = false;
        billingManager.handler.postDelayed(new app.dispatch.TaskRunner(17, this), 3000L);
    }

    @Override
    public void onBillingSetupFinished(BillingResult setupResult) {
        BillingManager billingManager = (BillingManager) this.owner;
        // connecting is cleared for every result, success or failure.
        billingManager.connecting = false;
        int i = setupResult.getResponseCode();
        // Response code 0 is Play Billing's OK code.
        if (i == 0) {
            Log.d("BillingManager", "Billing setup finished successfully");
            billingManager.connected = true;
            billingManager.queryPurchases();
            /* left out: billing-library internals (QueryProductDetailsParams.Builder), replaced by the call below
            ActionHandler actionHandler = new ActionHandler(10, false);
            */
            ArrayList arrayList = new ArrayList();
            // A single subscription product is queried, and its details are delivered to
            // ProductDetailsCallback.
            arrayList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_sub").setProductType("subs").build());
            if (arrayList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet hashSet = new HashSet();
            // Every queried product is a subscription
            for (Object product : arrayList) {
                hashSet.add("subs");
            }
            if (hashSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            /* left out: billing-library internals, replaced by the call below
            actionHandler.target = com.google.android.gms.internal.play_billing.r_2.m(arrayList);
            if (actionHandler.target == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            ProductQuery productQuery = new ProductQuery(actionHandler);
            billingManager.billingClient.c(productQuery, new ProductDetailsCallback(billingManager));
            */
            billingManager.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(arrayList).build(), new ProductDetailsCallback(billingManager));
            Reference reference = billingManager.activityRef;
            Activity activity = reference != null ? (Activity) reference.get() : null;
            // The reference is cleared before use, so a pending activity is handled by at most one
            // successful setup; a missing or collected activity skips the post.
            billingManager.activityRef = null;
            if (activity != null) {
                new Handler(Looper.getMainLooper()).post(new TaskRunner(7, this, activity));
            }
        } else {
            // On failure, connected stays false and the response code is logged with the debug
            // message; no retry is scheduled here.
            Log.e("BillingManager", "Billing setup failed with code: " + i + ", message: " + setupResult.getDebugMessage());
            billingManager.connected = false;
        }
    }
}
