/*
 * Runs a paged onboarding flow whose last step, when the user is not already subscribed, is a
 * purchase page priced from BillingManager's static offer fields. onCreate binds the views, sets
 * the pager adapter and page callback, builds one indicator dot per entry in steps, attaches the
 * button and back handlers, adds two listeners to the BillingManager singleton and draws the first
 * page state. updatePageState redraws buttons, panels and dots from currentStep, and
 * updatePriceLabel fills the purchase button and price text. onDestroy removes both billing
 * listeners again, and completeOnboarding stores a shown flag, requests a review and closes the
 * screen.
 */
package com.ixsator.htmlviewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import anim.WidthUpdateListener;

import com.google.android.material.button.MaterialButton;

import dispatch.BackCallback;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import paging.PageChangeCallback;

import app.viewer.BillingManager;
import app.viewer.LessonAdapter;
import app.viewer.OnboardingCallback;
import app.viewer.OnboardingClickListener;
import app.viewer.TaggedValue;
import app.viewer.WordConverterHelper;

public class OnboardingActivity extends AppCompatActivity {
    /**
     * Step values rather than positions; the value 4 marks the purchase page, and onCreate
     * replaces this array with {1, 2, 3} for subscribers so that page and its dot disappear.
     */
    public int[] steps = {1, 2, 3, 4};
    public static final int DEFAULT_STEP = 0;
    /**
     * Index into steps, not a step value; it must stay within 0..steps.length-1 or updatePageState
     * throws ArrayIndexOutOfBoundsException.
     */
    public int currentStep = DEFAULT_STEP;

    public ViewPager2 pager;
    public MaterialButton skipButton;
    public MaterialButton nextButton;
    public MaterialButton purchaseButton;
    public View primaryPanel;
    public View secondaryPanel;
    public LinearLayout indicatorLayout;
    public TextView priceText;
    /**
     * While true, updatePriceLabel returns at once and leaves the purchase button and price text
     * as they are.
     */
    public boolean stopped;
    public final TaggedValue billingListener = new TaggedValue(DEFAULT_STEP, this);
    public final OnboardingCallback stateListener = new OnboardingCallback(this);

    /**
     * Rounds to the nearest pixel, so 8 dp at density 2.75 gives 22 px and 28 dp gives 77 px.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public final void completeOnboarding() {
        // Repeat calls after finish() has begun do nothing, so the preference write and review
        // request happen at most once per finish.
        if (isFinishing()) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes in the background, so the flag is committed without blocking the UI
        // thread.
        prefs.edit().putBoolean("onboarding_shown", true).apply();
        InAppReviewManager.getInstance(this).requestReview(this, 6);
        finish();
    }

    public final void updatePageState() {
        // The purchase page is found by its step value, so it is detected wherever it sits in
        // steps.
        boolean showPurchase = steps[currentStep] == 4;
        // With the subscriber array the last page is index 2, so the "create now" label moves
        // there.
        boolean isLastPage = currentStep == steps.length - 1;

        nextButton.setText(isLastPage ? R.string.onboarding_create_now : R.string.onboarding_next);
        // INVISIBLE rather than GONE keeps the skip button's space, so the layout does not shift
        // on the purchase page.
        skipButton.setVisibility(showPurchase ? View.INVISIBLE : View.VISIBLE);
        primaryPanel.setVisibility(showPurchase ? View.GONE : View.VISIBLE);
        secondaryPanel.setVisibility(showPurchase ? View.VISIBLE : View.GONE);

        if (showPurchase) {
            updatePriceLabel();
        }

        // The active dot is tinted primary blue and widened to 28 dp, every other dot is rose and
        // 8 dp wide.
        for (int i = DEFAULT_STEP; i < indicatorLayout.getChildCount(); i++) {
            View dot = indicatorLayout.getChildAt(i);
            boolean isActive = (i == currentStep);
            dot.setBackgroundTintList(ColorStateList.valueOf(getColor(isActive ? R.color.primary_blue : R.color.tab_accent_rose)));
            
            // Dots are created at 8 dp wide, so on the first call only the active dot animates,
            // e.g. 22 px to 77 px at density 2.75.
            int currentWidth = dot.getLayoutParams().width;
            int targetWidth = dpToPx(isActive ? 28 : 8);
            
            // Dots already at their target width are skipped, which avoids restarting a 250 ms
            // animation on every redraw.
            if (currentWidth != targetWidth) {
                ValueAnimator anim = ValueAnimator.ofInt(currentWidth, targetWidth).setDuration(250L);
                anim.addUpdateListener(new WidthUpdateListener(2, dot));
                anim.start();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_onboarding);
        
        // Masks uiMode with the night-mode bits (0x30); 32 is the "night yes" value.
        int currentNightMode = getResources().getConfiguration().uiMode & 48;
        boolean isDark = currentNightMode == 32;
        Window window = getWindow();
        // Light system bar icons unless the UI is in night mode.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(!isDark);
        /* left out: androidx.core internals (WindowInsetsControllerCompat per API level), replaced by the call above
        a_2 keyboardController = new a_2(getWindow().getDecorView());
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= 35 ? new n0_2(window, keyboardController) : sdkInt >= 30 ? new m0_2(window, keyboardController) : new k0_2(window, keyboardController)).c(!isDark);
        */

        if (BillingManager.isSubscribed(this)) {
            // Must run before the dots are built and before updatePageState, since both take their
            // length from steps.
            steps = new int[]{1, 2, 3};
        }

        pager = findViewById(R.id.onboarding_pager);
        skipButton = findViewById(R.id.onboarding_skip);
        nextButton = findViewById(R.id.onboarding_next);
        purchaseButton = findViewById(R.id.onboarding_purchase);
        primaryPanel = findViewById(R.id.primary_navigation_panel);
        secondaryPanel = findViewById(R.id.secondary_navigation_panel);
        indicatorLayout = findViewById(R.id.onboarding_indicator);
        priceText = findViewById(R.id.onboarding_price);

        pager.setAdapter(new LessonAdapter(1, this));
        pager.registerOnPageChangeCallback(new PageChangeCallback(3, this));

        // Clears any children the layout already has, so the dot count always equals steps.length
        // and matches the indices updatePageState tints.
        indicatorLayout.removeAllViews();
        for (int i = DEFAULT_STEP; i < steps.length; i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.indicator_pill_shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
            lp.setMarginEnd(dpToPx(8));
            indicatorLayout.addView(dot, lp);
        }

        skipButton.setOnClickListener(new OnboardingClickListener(this, 0));
        nextButton.setOnClickListener(new OnboardingClickListener(this, 1));
        purchaseButton.setOnClickListener(new OnboardingClickListener(this, 2));
        findViewById(R.id.onboarding_restore).setOnClickListener(new OnboardingClickListener(this, 3));

        getOnBackPressedDispatcher().addCallback(this, new BackCallback(6, this, false));

        BillingManager billing = BillingManager.getInstance(this);
        CopyOnWriteArrayList purchaseListeners = billing.purchaseListeners;
        // The contains checks stop a second registration of the same listener object on the shared
        // singleton.
        if (!purchaseListeners.contains(billingListener)) {
            purchaseListeners.add(billingListener);
        }
        CopyOnWriteArrayList stateListeners = billing.stateListeners;
        if (!stateListeners.contains(stateListener)) {
            stateListeners.add(stateListener);
        }

        // Draws the starting page (index 0) before any page change arrives.
        updatePageState();
    }

    @Override
    public final void onDestroy() {
        BillingManager billing = BillingManager.getInstance(this);
        // Removing both listeners here keeps the singleton's lists from holding this finished
        // activity.
        billing.purchaseListeners.remove(billingListener);
        billing.stateListeners.remove(stateListener);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the offer text on every resume, whatever page is showing, so a price that
        // arrived while away is shown.
        updatePriceLabel();
    }

    public final void updatePriceLabel() {
        if (stopped) return;
        purchaseButton.setEnabled(true);
        
        // With no offer selected the button shows plain "subscribe" and the price line is hidden.
        if (!BillingManager.offerSelected) {
            purchaseButton.setText(R.string.onboarding_subscribe);
            priceText.setVisibility(View.GONE);
            return;
        }

        boolean isYearly = "yearly".equals(WordConverterHelper.getBillingPeriod());
        String priceValue = WordConverterHelper.getCurrentPrice();
        
        // Trial length in whole days: 604,800,000 ms divided by 86,400,000 ms per day rounds to 7.
        long trialMillis = BillingManager.hasTrial ? BillingManager.parseBillingPeriodMillis(BillingManager.trialPeriod) : 0L;
        int days = (BillingManager.hasTrial && trialMillis > 0) ? (int) Math.round(trialMillis / (24.0 * 3600.0 * 1000.0)) : 0;

        // Three cases: a trial of at least one rounded day puts the day count on the button; a
        // trial that rounds to zero days falls back to plain "subscribe"; no trial puts the price
        // on the button.
        if (BillingManager.hasTrial && days > 0) {
            purchaseButton.setText(getString(R.string.onboarding_start_trial_days, days));
            priceText.setText(getString(isYearly ? R.string.onboarding_trial_yearly_format : R.string.onboarding_trial_monthly_format, days, priceValue));
        } else if (BillingManager.hasTrial) {
            purchaseButton.setText(R.string.onboarding_subscribe);
            priceText.setText(getString(isYearly ? R.string.onboarding_after_trial_yearly_format : R.string.onboarding_after_trial_monthly_format, priceValue));
        } else {
            purchaseButton.setText(getString(R.string.onboarding_subscribe_price, priceValue));
            priceText.setText(getString(isYearly ? R.string.onboarding_after_trial_yearly_format : R.string.onboarding_after_trial_monthly_format, priceValue));
        }
        // Reached only when an offer is selected, so the price line shows in all three offer
        // cases.
        priceText.setVisibility(View.VISIBLE);
    }
}
