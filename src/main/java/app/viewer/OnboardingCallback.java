/*
 * Finishes onboarding when the reported result is successful; a failed result leaves the
 * onboarding screen as it is.
 */
package app.viewer;

import com.ixsator.htmlviewer.OnboardingActivity;

public final class OnboardingCallback implements ResultListener {
    public final OnboardingActivity activity;

    public OnboardingCallback(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        int unused = OnboardingActivity.DEFAULT_STEP;
        if (success) {
            activity.completeOnboarding();
        }
    }
}
