/*
 * Holds the views of a subscription pricing screen and refreshes them from BillingManager's static
 * offer state. With no offer selected, updateViews shows a disabled placeholder. Otherwise it
 * fills in the struck-through original price, the current price, the billing period and the trial
 * details. The subscribe button gets editor as its click listener, so editor should be assigned
 * before updateViews runs with an offer.
 */
package app.viewer;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class PricingViewHolder
{
    public final Activity activity;

    public final TextView originalPriceView;
    public final TextView priceView;
    public final TextView periodView;
    public final TextView messageView;
    public final TextView trialStatusView;
    public final TextView savingsView;
    public final TextView trialDaysView;
    public final View trialContainer;
    public final View discountBadge;
    public final MaterialButton subscribeButton;

    /**
     * Attached to the subscribe button whenever an offer is shown, and removed when none is.
     */
    public SubscribeClickListener editor;
    public ViewUpdateRunnable callback;

    public PricingViewHolder(Activity activity, TextView originalPriceView, TextView priceView, View discountBadge, TextView messageView,
                             TextView savingsView, View trialContainer, TextView trialDaysView, TextView periodView, MaterialButton subscribeButton, TextView trialStatusView)
    {
        this.activity = activity;
        this.originalPriceView = originalPriceView;
        this.priceView = priceView;
        this.discountBadge = discountBadge;
        this.messageView = messageView;
        this.savingsView = savingsView;
        this.trialContainer = trialContainer;
        this.trialDaysView = trialDaysView;
        this.periodView = periodView;
        this.subscribeButton = subscribeButton;
        this.trialStatusView = trialStatusView;
    }


    public final void updateViews()
    {
        Activity act = activity;
        // A late call on a finishing or destroyed activity returns before touching any view.
        if (act.isFinishing() || act.isDestroyed()) return;

        boolean offer = BillingManager.offerSelected;
        View badge = discountBadge;
        TextView msgView = messageView;
        TextView pView = periodView;
        View trialCont = trialContainer;
        TextView savings = savingsView;
        MaterialButton button = subscribeButton;

        // With no offer, the button is disabled and its listener removed, so it cannot be tapped
        // until an offer is selected. Every view may be null and is checked before use.
        if (!offer) {

            if (badge != null) badge.setVisibility(View.GONE);

            if (msgView != null) {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(2132017860);
            }

            if (trialCont != null) trialCont.setVisibility(View.GONE);
            if (savings != null) savings.setVisibility(View.GONE);

            if (pView != null) pView.setVisibility(View.GONE);

            if (button != null) {
                button.setText(2132017851);
                button.setEnabled(false);
                button.setOnClickListener(null);
            }
            return;
        }

        if (badge != null) badge.setVisibility(View.VISIBLE);
        if (msgView != null) msgView.setVisibility(View.GONE);

        TextView originalPriceEl = originalPriceView;
        if (originalPriceEl != null) {
            originalPriceEl.setVisibility(View.VISIBLE);

            String originalFormatted = BillingManager.originalPrice;
            // The original price is computed once from the monthly price and cached in
            // BillingManager.originalPrice; later calls reuse it.
            if (originalFormatted == null) {
                String monthly = BillingManager.monthlyPrice;
                originalFormatted = BillingManager.calculateOriginalPrice(monthly);
                BillingManager.originalPrice = originalFormatted;
            }
            Log.d("PricingHelper", "Original price: " + originalFormatted);
            originalPriceEl.setText(originalFormatted);
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags while drawing
            // the price crossed out.
            originalPriceEl.setPaintFlags(originalPriceEl.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        }

        TextView priceEl = priceView;
        if (priceEl != null) {
            priceEl.setText(WordConverterHelper.getCurrentPrice());
        }

        if (pView != null) {
            pView.setVisibility(View.VISIBLE);
            // Only the exact string "yearly" selects the yearly label; any other value, including
            // null, selects the other one.
            boolean isYearly = "yearly".equals(WordConverterHelper.getBillingPeriod());
            int periodRes = isYearly ? 2132017847 : 2132017846;
            pView.setText(act.getString(periodRes));
        }

        int trialDays = 0;
        boolean hasTrial = BillingManager.hasTrial;
        if (hasTrial) {
            String period = BillingManager.trialPeriod;
            long millis = BillingManager.parseBillingPeriodMillis(period);
            if (millis > 0) {
                // For example, a period parsed to 604,800,000 ms divides to 7.0 and rounds to 7. A
                // result of 0 or less leaves trialDays at 0.
                double days = (double) millis / (1000.0 * 60.0 * 60.0 * 24.0);
                trialDays = (int) Math.round(days);
            }
        }

        TextView statusEl = trialStatusView;
        if (statusEl != null) {
            statusEl.setText(hasTrial ? 2132017868 : 2132017869);
        }

        if (hasTrial) {

            if (trialCont != null) trialCont.setVisibility(View.VISIBLE);

            TextView daysEl = trialDaysView;
            if (daysEl != null) {
                // When the trial length is 0 days, the text without a day count is used.
                String daysText = trialDays > 0
                        ? act.getString(2132017873, trialDays)
                        : act.getString(2132017872);
                daysEl.setText(daysText);
            }

            if (savings != null) {
                savings.setVisibility(View.VISIBLE);
                // With 0 trial days, the savings view is shown but its text is left as it was.
                if (trialDays > 0) {
                    savings.setText(act.getString(2132017875, trialDays));
                }
            }

            if (button != null) {
                String btnText = trialDays > 0
                        ? act.getString(2132017854, trialDays)
                        : act.getString(2132017850);
                button.setText(btnText);
            }
        } else {
            if (trialCont != null) trialCont.setVisibility(View.GONE);
            if (savings != null) savings.setVisibility(View.GONE);

            if (button != null) {
                // Without a trial, the button text includes the current price.
                button.setText(act.getString(2132017853, WordConverterHelper.getCurrentPrice()));
            }
        }

        // Reached only with an offer selected: the button is enabled and editor is attached.
        if (button != null) {
            button.setEnabled(true);
            button.setOnClickListener(editor);
        }
    }
}
