/*
 * Exercises billing, paywall, onboarding prices, rating prompts, the feedback dialog and the crash
 * handler by starting the app through AppTest and then playing the store's part. The helpers hand
 * results to BillingManager and its callbacks (ProductDetailsCallback, PurchaseQueryCallback,
 * ViewerCallback) exactly as a store answer would arrive, then idle the main looper so the screens
 * update. State is shared through the app's default SharedPreferences and BillingManager's static
 * fields, so each test seeds or clears them first. The "jobs" tests drive whole screens, while the
 * "rules" tests feed tables of inputs to single methods and check each row.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.DeadSystemException;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.viewer.BillingManager;
import app.viewer.DeadSystemExceptionHandler;
import app.viewer.FeedbackDialog;
import app.viewer.ProductDetailsCallback;
import app.viewer.PurchaseQueryCallback;
import app.viewer.ViewerCallback;

public class BillingTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000, used for grace ends, trial ends and review intervals.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void clearOffer() {
        BillingManager.pendingOffer = null;
    }

    // ---- helpers ----

    private SharedPreferences prefs() {
        // The keys these tests seed and check, such as last_known_subscription_status and
        // selected_base_plan_id, are the ones the app writes here.
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Codes follow the billing library's response codes: 0 is OK, 1 is a user cancel and 6 an
     * error, which is how the cases in onlyAPurchasedPremiumSubscriptionCountsAndOthersSayWhy map
     * to their messages.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * AppTest clears BillingManager.instance before each test, so the first call in a test builds
     * a fresh manager and later calls return that same one.
     */
    private BillingManager billing() {
        return BillingManager.getInstance(context());
    }

    /**
     * Builds a Purchase from the same JSON form the billing library parses. purchaseState 0 counts
     * as purchased and 4 as pending. The purchase time is fixed so subscribed_since and
     * trial_end_at can be checked exactly.
     */
    private static Purchase purchaseOf(String product, int state, boolean acknowledged, String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.ixsator.htmlviewer\",\"productIds\":[\"" + product
                + "\"],\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}", "sig");
    }

    /** The store's product: a monthly plan (7-day free trial, then $4.99) and a yearly plan ($29.99). */
    private static ProductDetails premiumProduct() throws Exception {
        // The first offer's first phase costs 0 micros for P7D with one cycle, which the app shows
        // as a 7-day trial. Its second phase bills 4,990,000 micros monthly. The yearly offer has
        // a single phase.
        String json = "{\"productId\":\"premium_sub\",\"type\":\"subs\",\"title\":\"Premium\",\"name\":\"Premium\","
                + "\"subscriptionOfferDetails\":["
                + "{\"basePlanId\":\"p1m\",\"offerIdToken\":\"token-m\",\"offerTags\":[],\"pricingPhases\":["
                + "{\"billingPeriod\":\"P7D\",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"recurrenceMode\":2,\"billingCycleCount\":1},"
                + "{\"billingPeriod\":\"P1M\",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,\"recurrenceMode\":1}]},"
                + "{\"basePlanId\":\"p1y\",\"offerIdToken\":\"token-y\",\"offerTags\":[],\"pricingPhases\":["
                + "{\"billingPeriod\":\"P1Y\",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$29.99\",\"priceAmountMicros\":29990000,\"recurrenceMode\":1}]}]}";
        // ProductDetails has no public constructor, so reflection builds it from the JSON the
        // store would have sent.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(json);
    }

    /** The store answers the product query with the premium product. */
    private void storeReportsProduct() throws Exception {
        // Hands the product to the callback as the store's query answer would. The idle lets
        // screens that wait for prices redraw before the caller checks them.
        new ProductDetailsCallback(billing()).onProductDetailsResponse(result(0),
                QueryProductDetailsResult.create(Collections.singletonList(premiumProduct()), Collections.emptyList()));
        idle();
    }

    /**
     * The most recently shown dialog; callers reset ShadowDialog where an older one could
     * otherwise be picked up.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the navigation item, so Settings is found the way a user reaches it.
     */
    private Settings openSettings() {
        MainActivity a = startMain();
        a.findViewById(R.id.nav_page_settings).performClick();
        idle();
        return find(Settings.class);
    }

    private void tapPremiumItem(Settings s) {
        RecyclerView list = s.getListView();
        // The preference adapter maps the key "premium" to a row position.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on the premium row being on screen.
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("premium");
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Starts the app and opens the newest history entry in the viewer. */
    private HtmlViewPage viewerFromHistory() {
        // Needs at least one history entry already stored; viewerBannerIsForFreeUsersOnly creates
        // one before calling this.
        startMain().findViewById(R.id.nav_page_history).performClick();
        idle();
        RecyclerView rows = find(HistoryFragment.class).getView().findViewById(R.id.history_list);
        rows.getChildAt(0).performClick();
        idle();
        return find(HtmlViewPage.class);
    }

    // ---- jobs ----

    @Test
    public void paywallShowsThePlansAsBillingReportsThem() throws Exception {
        Settings s = openSettings();
        // With no store on the simulated device the manager never connects, so the first paywall
        // has no prices to show.
        assertFalse("no store here", billing().connected);
        tapPremiumItem(s);
        Dialog paywall = dialog();
        assertTrue(paywall.isShowing());
        assertEquals(context().getString(R.string.paywall_loading_prices), text(paywall, R.id.paywall_message));
        assertFalse(paywall.findViewById(R.id.paywall_subscribe).isEnabled());
        paywall.dismiss();
        idle();
        // the store reports the product: the paywall shows its prices and trial
        storeReportsProduct();
        // The dialog is opened again, so it is built after the product arrived rather than updated
        // in place.
        tapPremiumItem(s);
        paywall = dialog();
        assertFalse(paywall.findViewById(R.id.paywall_message).isShown());
        assertEquals("$4.99", text(paywall, R.id.paywall_price));
        // The crossed-out price is three months at the monthly price: 3 × $4.99 = $14.97.
        // priceLabels checks the same rule.
        assertEquals("$14.97", text(paywall, R.id.paywall_original_price));
        assertEquals(context().getString(R.string.paywall_billed_monthly), text(paywall, R.id.paywall_period));
        assertEquals(context().getString(R.string.paywall_trial_days, 7), text(paywall, R.id.paywall_trial_days));
        assertEquals(context().getString(R.string.paywall_button_trial_days, 7), text(paywall, R.id.paywall_subscribe));
        // the yearly plan
        paywall.findViewById(R.id.radio_year).performClick();
        idle();
        assertEquals("$29.99", text(paywall, R.id.paywall_price));
        assertEquals(context().getString(R.string.paywall_billed_yearly), text(paywall, R.id.paywall_period));
        assertFalse(paywall.findViewById(R.id.paywall_trial_container).isShown());
        assertEquals(context().getString(R.string.paywall_button_subscribe_price, "$29.99"), text(paywall, R.id.paywall_subscribe));
        // Choosing the yearly plan is persisted under selected_base_plan_id, which onboarding
        // later reads to pick its labels.
        assertEquals("p1y", prefs().getString("selected_base_plan_id", null));
    }

    @Test
    public void subscribeStartsThePurchaseFlowAndTheAppStaysFree() throws Exception {
        startMain();
        // the store connects and reports the product
        new ViewerCallback(2, billing()).onBillingSetupFinished(result(0));
        storeReportsProduct();
        controller.get().adView.performClick();
        idle();
        Dialog paywall = dialog();
        View subscribe = paywall.findViewById(R.id.paywall_subscribe);
        assertTrue(subscribe.isEnabled());
        subscribe.performClick();
        idle();
        // launchBillingFlow ran: the store here can't show it (the client reports the failure too), so the
        // app says so and stays free
        assertTrue(ShadowToast.showedToast(context().getString(R.string.error_start_purchase)));
        assertTrue(ShadowToast.showedToast(context().getString(R.string.error_purchase_failed)));
        assertFalse(paywall.isShowing());
        assertFalse(BillingManager.isSubscribed(context()));
    }

    @Test
    public void onboardingShowsThePlanPriceAndTrialOnceTheStoreReportsThem() throws Exception {
        MainActivity main = startMain();
        // The intent MainActivity started first is reused to build OnboardingActivity directly for
        // each plan.
        Intent first = shadowOf(main).getNextStartedActivity();
        String[] plans = {"p1m", "p1y"};
        String[] buttons = {context().getString(R.string.onboarding_start_trial_days, 7), context().getString(R.string.onboarding_subscribe_price, "$29.99")};
        String[] prices = {context().getString(R.string.onboarding_trial_monthly_format, 7, "$4.99"), context().getString(R.string.onboarding_after_trial_yearly_format, "$29.99")};
        for (int i = 0; i < plans.length; i++) {
            prefs().edit().putString("selected_base_plan_id", plans[i]).commit();
            // Dropping the singleton makes the next getInstance build a new manager after the plan
            // id for this round has been written.
            BillingManager.instance = null;
            ActivityController<OnboardingActivity> onboarding = Robolectric.buildActivity(OnboardingActivity.class, first).setup();
            OnboardingActivity o = onboarding.get();
            // The purchase button and price line are checked on this pager page.
            o.pager.setCurrentItem(3);
            idle();
            // Until the product arrives the button has a generic label and the price line is
            // hidden.
            assertEquals(context().getString(R.string.onboarding_subscribe), o.purchaseButton.getText().toString());
            assertFalse(o.priceText.isShown());
            // The monthly round expects the trial wording with 7 days; the yearly round expects a
            // plain price, since its offer has no free phase.
            storeReportsProduct();
            assertEquals(buttons[i], o.purchaseButton.getText().toString());
            assertEquals(prices[i], o.priceText.getText().toString());
            assertTrue(o.priceText.isShown());
            onboarding.close();
        }
    }

    @Test
    public void aReportedPurchaseMakesTheAppPremiumStoredAndAcknowledged() throws Exception {
        MainActivity a = startMain();
        assertTrue(a.adView.isShown());
        // An unacknowledged purchase, so the manager has to send the acknowledgement itself.
        Purchase bought = purchaseOf("premium_sub", 0, false, "tok-1");
        billing().onPurchasesUpdated(result(0), Collections.singletonList(bought));
        idle();
        assertTrue(BillingManager.isSubscribed(context()));
        assertTrue(prefs().getBoolean("last_known_subscription_status", false));
        // subscribed_since takes the purchase's own time, not the time it was reported.
        assertEquals(1700000000000L, prefs().getLong("subscribed_since", 0));
        assertTrue(prefs().getBoolean("premium_welcome_pending", false));
        // the acknowledgement was sent; the store here refuses it, so the token may be sent again
        assertTrue(((Set<?>) billing().pendingTokens.owner).isEmpty());
        // the gated parts open: the banner goes
        assertFalse(a.adView.isShown());
        // restore asks the store again: it reports no subscription, so the app is free again
        new PurchaseQueryCallback(billing()).onQueryPurchasesResponse(result(0), new ArrayList<>());
        idle();
        assertFalse(BillingManager.isSubscribed(context()));
        assertFalse(prefs().getBoolean("last_known_subscription_status", true));
        assertTrue(a.adView.isShown());
        // ... or it reports the subscription
        new PurchaseQueryCallback(billing()).onQueryPurchasesResponse(result(0), Collections.singletonList(purchaseOf("premium_sub", 0, true, "tok-1")));
        idle();
        assertTrue(BillingManager.isSubscribed(context()));
    }

    @Test
    public void bannerOpensThePaywallForFreeUsersAndIsAbsentForSubscribers() throws Exception {
        MainActivity a = startMain();
        assertTrue(a.adView.isShown());
        a.adView.performClick();
        idle();
        assertNotNull(dialog().findViewById(R.id.paywall_subscribe));
        dialog().dismiss();
        // The free activity is closed before purchase() so the next start reads the subscribed
        // state from the beginning.
        controller.close();
        purchase();
        // Clears the recorded dialogs so no earlier paywall can be taken for one this activity
        // shows.
        ShadowDialog.reset();
        MainActivity premium = startMain();
        assertFalse(premium.adView.isShown());
        assertFalse(premium.adView.hasOnClickListeners());
    }

    @Test
    public void viewerBannerIsForFreeUsersOnly() throws Exception {
        // Serves a page locally and runs the task with its address, which gives viewerFromHistory
        // a history entry to open.
        String address = serve("/ad.html", "text/html", "<html><body>ad</body></html>");
        new app.tasks.TaskRunner(21, context(), address).run();
        HtmlViewPage page = viewerFromHistory();
        assertTrue(page.adView.hasOnClickListeners());
        page.adView.performClick();
        idle();
        assertNotNull(dialog().findViewById(R.id.paywall_subscribe));
        dialog().dismiss();
        controller.close();
        // After purchase the viewer is opened again from a new MainActivity, because the banner's
        // state and listener are checked on a fresh page.
        purchase();
        page = viewerFromHistory();
        assertEquals(View.GONE, page.adView.getVisibility());
        assertFalse(page.adView.hasOnClickListeners());
    }

    @Test
    public void preRatingDialogShowsAtTheThresholdsAndRoutesTheStars() throws Exception {
        // One stored session; starting the app then brings the count up to the threshold, so the
        // remaining condition is reached by the requests below.
        prefs().edit().putInt("app_session_count", 1).commit();
        MainActivity a = startMain();
        InAppReviewManager review = InAppReviewManager.getInstance(a);
        // Four requests leave no dialog; the fifth one crosses the thresholds that
        // reviewThresholdsAndIntervals tabulates.
        for (int i = 0; i < 4; i++) {
            review.requestReview(a, 1);
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        review.requestReview(a, 1);
        idle();
        Dialog rating = dialog();
        assertTrue(rating.isShowing());
        // 5 stars: the Play review
        rating.findViewById(R.id.star5).performClick();
        assertTrue(rating.findViewById(R.id.actionButtonsContainer).isShown());
        assertEquals(context().getString(R.string.prerating_rate_play_store), text(rating, R.id.btnAction));
        rating.findViewById(R.id.btnAction).performClick();
        idle();
        assertFalse(rating.isShowing());
        // Only the Play route counts a review request and stamps its time.
        assertEquals(1, prefs().getInt("review_requested_count", 0));
        assertTrue(prefs().getLong("last_review_request_time", 0) > 0);
        // 2 stars: a feedback mail
        PreRatingDialog.showIfAppropriate(a);
        rating = dialog();
        rating.findViewById(R.id.star2).performClick();
        assertEquals(context().getString(R.string.prerating_low_title), text(rating, R.id.preratingTitle));
        rating.findViewById(R.id.btnAction).performClick();
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Earlier started activities, such as the Play review or first-run screens, are skipped
        // until the chooser is found.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(a).getNextStartedActivity();
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // A low rating leaves the Play request count where the 5-star route left it.
        assertEquals(1, prefs().getInt("review_requested_count", 0));
    }

    @Test
    public void feedbackDialogCardsOpenTheSiteTheMailAndTheRating() {
        MainActivity a = startMain();
        // Consumes an activity already started at launch, so the next read returns the one the
        // card starts.
        shadowOf(a).getNextStartedActivity();
        new FeedbackDialog().show(a.getSupportFragmentManager(), "feedback");
        idle();
        dialog().findViewById(R.id.feedbackCardGitHub).performClick();
        idle();
        assertEquals("https://studio.example", shadowOf(a).getNextStartedActivity().getDataString());
        new FeedbackDialog().show(a.getSupportFragmentManager(), "feedback");
        idle();
        dialog().findViewById(R.id.feedbackCardEmail).performClick();
        idle();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@studio.example?subject=HTML%20%26%20File%20Viewer%20App", mail.getDataString());
        new FeedbackDialog().show(a.getSupportFragmentManager(), "feedback");
        idle();
        dialog().findViewById(R.id.feedbackCardRate).performClick();
        idle();
        assertNotNull(dialog().findViewById(R.id.star1));
        assertTrue(dialog().isShowing());
    }

    /** Process.killProcess stops the test here instead of ending the process (System.exit comes next). */
    @Implements(Process.class)
    public static class ShadowKillProcess extends ShadowProcess {
        /**
         * Throwing here lets the test catch the point where the handler ends the process, so
         * nothing after it runs.
         */
        @Implementation
        protected static void killProcess(int pid) {
            throw new ProcessKilled();
        }
    }

    static class ProcessKilled extends RuntimeException {
    }

    @Test
    @Config(shadows = ShadowKillProcess.class)
    public void crashHandlerEndsTheProcessOnDeadSystemAndHandsOnOtherCrashes() {
        // The app installs its handler at startup; a separate instance is built below so the
        // previous handler can be observed.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DeadSystemExceptionHandler);
        List<Throwable> handed = new ArrayList<>();
        DeadSystemExceptionHandler handler = new DeadSystemExceptionHandler((t, e) -> handed.add(e));
        IllegalStateException other = new IllegalStateException("x", new NullPointerException());
        handler.uncaughtException(Thread.currentThread(), other);
        assertEquals(1, handed.size());
        assertSame(other, handed.get(0));
        // Both a direct DeadSystemException and one nested two causes deep end the process. The
        // IllegalStateException above, whose cause is something else, was handed on instead.
        Throwable[] deadSystem = {new DeadSystemException(), new RuntimeException(new IllegalStateException(new DeadSystemException()))};
        for (Throwable crash : deadSystem) {
            try {
                handler.uncaughtException(Thread.currentThread(), crash);
                fail("the process goes on after " + crash);
            } catch (ProcessKilled expected) {
                // ended the process
            }
        }
        // Still one entry: no dead-system crash reached the previous handler.
        assertEquals(1, handed.size());
    }

    // ---- rules ----

    @Test
    public void storedStateSeedsTheSubscriptionUntilItsGraceEnds() {
        long now = System.currentTimeMillis();
        // A stored true status counts only while no grace end is stored or the grace end lies
        // ahead. With grace ending a day ago, the start is free.
        Object[][] cases = {
                // last known, grace until, subscribed at start
                {false, 0L, false},
                {true, 0L, true},
                {true, now + DAY, true},
                {true, now - DAY, false},
        };
        for (Object[] c : cases) {
            SharedPreferences.Editor e = prefs().edit().clear().putBoolean("last_known_subscription_status", (Boolean) c[0]);
            // A 0 in the table means the grace key is not written at all.
            if ((Long) c[1] != 0) {
                e.putLong("entitlement_grace_until", (Long) c[1]);
            }
            e.commit();
            // The static is preset to the opposite answer, so each row passes only if the
            // constructor sets it.
            BillingManager.subscribed = !(Boolean) c[2];
            new BillingManager(context());
            assertEquals(String.valueOf(c[1]), c[2], BillingManager.isSubscribed(context()));
        }
        // The last row had an expired grace. The constructor stored false and removed the grace
        // key, which the assertions check.
        assertFalse(prefs().getBoolean("last_known_subscription_status", true));
        assertFalse(prefs().contains("entitlement_grace_until"));
    }

    @Test
    public void onlyAPurchasedPremiumSubscriptionCountsAndOthersSayWhy() throws Exception {
        startMain();
        // A canceled or failed response, a pending purchase and a different product each leave the
        // app free. Only the first three show a message.
        Object[][] cases = {
                // response, product, purchase state, message, subscribed
                {1, "premium_sub", 0, R.string.error_purchase_canceled, false},
                {6, "premium_sub", 0, R.string.error_purchase_failed, false},
                {0, "premium_sub", 4, R.string.msg_purchase_pending, false},
                {0, "other_product", 0, null, false},
        };
        for (Object[] c : cases) {
            ShadowToast.reset();
            billing().onPurchasesUpdated(result((Integer) c[0]), Collections.singletonList(purchaseOf((String) c[1], (Integer) c[2], true, "t")));
            idle();
            assertEquals(c[3] == null ? null : context().getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
            assertEquals(c[1] + " " + c[2], c[4], BillingManager.isSubscribed(context()));
        }
        // None of these outcomes writes a stored status.
        assertFalse(prefs().contains("last_known_subscription_status"));
    }

    @Test
    public void acknowledgementIsSentOncePerTokenAndTheStartIsRecordedOnce() throws Exception {
        startMain();
        BillingManager m = billing();
        // The token is marked as in flight before acknowledging, as though an earlier
        // acknowledgement were still out.
        Set<?> pending = (Set<?>) m.pendingTokens.owner;
        ((Set<String>) pending).add("tok-9");
        Purchase p = purchaseOf("premium_sub", 0, false, "tok-9");
        m.acknowledgePurchase(p);
        idle();
        // already in flight: not sent again, so still pending
        assertTrue(pending.contains("tok-9"));
        // The trial length is read at the first record: 1700000000000 + 7 × 86,400,000 =
        // 1700604800000. The second call, with P3D, changes neither value, so the start is
        // recorded once.
        BillingManager.trialPeriod = "P7D";
        m.recordSubscriptionStart(p);
        BillingManager.trialPeriod = "P3D";
        m.recordSubscriptionStart(purchaseOf("premium_sub", 0, true, "tok-10"));
        assertEquals(1700000000000L, prefs().getLong("subscribed_since", 0));
        assertEquals(1700000000000L + 7 * DAY, prefs().getLong("trial_end_at", 0));
    }

    @Test
    public void reviewThresholdsAndIntervals() {
        MainActivity a = startMain();
        long now = System.currentTimeMillis();
        // With action 1 these rows show that at least 2 sessions, 2 successes and 4 positives are
        // required. Action 8 with higher counts shows nothing. Two Play requests block the dialog;
        // one blocks it 6 days later but not 8. For action 6, a pre-rating 2 days ago blocks it
        // and one 4 days ago does not.
        Object[][] cases = {
                // sessions, successes, positives, Play requests, last Play request, last pre-rating, action, shows
                {2, 2, 4, 0, 0L, 0L, 1, true},
                {1, 2, 4, 0, 0L, 0L, 1, false},
                {2, 2, 3, 0, 0L, 0L, 1, false},
                {2, 4, 4, 0, 0L, 0L, 8, false},
                {2, 1, 9, 0, 0L, 0L, 1, false},
                {2, 2, 4, 2, 0L, 0L, 1, false},
                {2, 2, 4, 1, now - 6 * DAY, 0L, 1, false},
                {2, 2, 4, 1, now - 8 * DAY, 0L, 1, true},
                {2, 2, 4, 0, 0L, now - 2 * DAY, 6, false},
                {2, 2, 4, 0, 0L, now - 4 * DAY, 6, true},
        };
        for (Object[] c : cases) {
            prefs().edit().clear().putInt("app_session_count", (Integer) c[0]).putInt("success_action_count", (Integer) c[1])
                    .putInt("positive_actions_count", (Integer) c[2]).putInt("review_requested_count", (Integer) c[3])
                    .putLong("last_review_request_time", (Long) c[4]).putLong("last_prerating_shown_time", (Long) c[5]).commit();
            // Each row starts with no recorded dialogs, so shown reflects only this row's request.
            ShadowDialog.reset();
            InAppReviewManager.getInstance(a).requestReview(a, (Integer) c[6]);
            idle();
            boolean shown = !ShadowDialog.getShownDialogs().isEmpty();
            assertEquals(java.util.Arrays.toString(c), c[7], shown);
            if (shown) {
                // A shown pre-rating stamps its time, which the interval rows above are measured
                // against.
                assertTrue(prefs().getLong("last_prerating_shown_time", 0) >= now);
            }
        }
    }

    @Test
    public void priceLabels() {
        // Each pair is a price and its expected label: the amount is tripled and written with the
        // symbol in front, as in "0,99 €" becoming "€2.97". Text with no amount, such as "free",
        // falls back to monthlyPrice, giving "$2.97".
        String[][] originals = {
                {"$0.99", "$2.97"},
                {"0,99 €", "€2.97"},
                {"USD 10", "USD30.00"},
                {"free", "$2.97"},
        };
        BillingManager.monthlyPrice = "$0.99";
        for (String[] c : originals) {
            assertEquals(c[0], c[1], BillingManager.calculateOriginalPrice(c[0]));
        }
        // Weeks are 7 days; a month counts as 30.44 days (2,630,016,000 ms) and a year as 365.25
        // days (31,557,600,000 ms). A combined period, a bare "P", a wrong prefix or null all give
        // 0.
        String[] periods = {"P7D", "P2W", "P1M", "P1Y", "P1Y2M", "P", "X7D", null};
        long[] millis = {7 * DAY, 14 * DAY, 2630016000L, 31557600000L, 0, 0, 0, 0};
        for (int i = 0; i < periods.length; i++) {
            assertEquals(periods[i], millis[i], BillingManager.parseBillingPeriodMillis(periods[i]));
        }
    }
}
