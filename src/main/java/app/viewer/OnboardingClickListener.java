/*
 * One click listener serves several onboarding buttons, with mode choosing the action: skip, next,
 * purchase, or restore.
 */
package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.OnboardingActivity;

import R.TaggedDispatcher;

public final class OnboardingClickListener implements View.OnClickListener {
    public final int mode;
    public final OnboardingActivity activity;

    public OnboardingClickListener(OnboardingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OnboardingActivity a = activity;
        switch (mode) {
            case 0 -> {
                // When the final entry of steps is 4, skip goes to that last page instead of
                // finishing.
                if (a.steps[a.steps.length - 1] == 4) {
                    a.pager.setCurrentItem(a.steps.length - 1);
                } else {
                    a.completeOnboarding();
                }
            }
            case 1 -> {
                // With three steps, currentStep 0 or 1 moves ahead one page, while step 2 finishes
                // onboarding.
                if (a.currentStep < a.steps.length - 1) {
                    a.pager.setCurrentItem(a.currentStep + 1);
                } else {
                    a.completeOnboarding();
                }
            }
            case 2 -> {
                // The button is disabled and relabelled before the purchase starts, so further
                // taps cannot start another purchase.
                a.stopped = true;
                a.purchaseButton.setEnabled(false);
                a.purchaseButton.setText(2132017851);
                BillingManager.getInstance(a).startPurchase(a, new TaggedDispatcher(14, a));
            }
            default -> {
                int unused = OnboardingActivity.DEFAULT_STEP;
                // Restore: asks the store for the purchases again.
                BillingManager.getInstance(a).refreshSubscriptionStatus();
                // Onboarding finishes right after the refresh call returns, regardless of its
                // outcome.
                a.completeOnboarding();
            }
        }
    }
}
