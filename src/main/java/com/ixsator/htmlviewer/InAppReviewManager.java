package com.ixsator.htmlviewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Manages in-app review requests using Google Play's In-App Review API.
 * Shows a pre-rating dialog when the usage thresholds are met.
 */
public class InAppReviewManager {
    
    private static final String TAG = "InAppReviewManager";
    
    // Preference keys
    private static final String PREF_APP_SESSIONS = "app_session_count";
    private static final String PREF_SUCCESS_COUNT = "success_action_count";
    private static final String PREF_POSITIVE_ACTIONS = "positive_actions_count";
    private static final String PREF_LAST_REVIEW_REQUEST = "last_review_request_time";
    private static final String PREF_LAST_PRERATING_SHOWN = "last_prerating_shown_time";
    private static final String PREF_REVIEW_REQUESTED_COUNT = "review_requested_count";
    
    // Thresholds
    private static final int MIN_SUCCESS_ACTIONS = 3;           // Users who successfully use the app
    private static final int MIN_SESSIONS = 2;                  // User has opened app multiple times
    private static final int POSITIVE_ACTIONS_THRESHOLD = 5;    // Users with positive engagement
    /**
     * In milliseconds, 3 days is 259,200,000 and 7 days is 604,800,000. Both fit in int, so the
     * int arithmetic does not overflow before widening to long.
     */
    private static final long MIN_TIME_BETWEEN_PRERATING = 3 * 24 * 60 * 60 * 1000; // 3 days
    private static final long MIN_TIME_BETWEEN_REVIEWS = 7 * 24 * 60 * 60 * 1000; // 7 days
    /**
     * Only requestReviewDirectly raises this count. Showing the pre-rating dialog does not add to
     * it.
     */
    private static final int MAX_REVIEW_REQUESTS = 2; // Max 2 Google Play review requests per user
    
    /**
     * Process-wide singleton. The context passed after the first call is ignored.
     */
    private static InAppReviewManager instance;
    
    private Context context;
    private ReviewManager reviewManager;
    
    public static synchronized InAppReviewManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppReviewManager(context);
        }
        return instance;
    }
    
    private InAppReviewManager(Context context) {
        // Holds only the application context, so a passed Activity is not retained by the static
        // instance.
        this.context = context.getApplicationContext();
        this.reviewManager = ReviewManagerFactory.create(this.context);
    }
    
    /**
     * Successful user actions that indicate engagement with the app
     */
    public enum SuccessAction {
        URL_SUCCESSFULLY_LOADED,
        FILE_SUCCESSFULLY_LOADED,
        PROJECT_CREATED,
        NEW_FILE_CREATED,
        QR_SCANNED_SUCCESSFULLY,
        ONBOARDING_COMPLETED,
        FILE_SHARED,
        CONTENT_VIEWED,
        CONTENT_SHARED,
        FILE_SAVED
    }
    
    /**
     * Record a successful user action and check if we should request a review
     */
    public void recordSuccessfulAction(Activity activity, SuccessAction action) {
        // For a missing or finishing activity the action is not counted either.
        if (activity == null || activity.isFinishing()) return;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Increment success count
        int successCount = prefs.getInt(PREF_SUCCESS_COUNT, 0) + 1;
        // Every action raises the success count, and positive ones also raise a second counter.
        // The success count therefore never trails the positive count.
        prefs.edit().putInt(PREF_SUCCESS_COUNT, successCount).apply();
        
        // Track positive actions separately
        if (isPositiveAction(action)) {
            int positiveCount = prefs.getInt(PREF_POSITIVE_ACTIONS, 0) + 1;
            prefs.edit().putInt(PREF_POSITIVE_ACTIONS, positiveCount).apply();
            Log.d(TAG, "Positive action recorded: " + action + " (total: " + positiveCount + ")");
        }
        
        Log.d(TAG, "Success action recorded: " + action + " (total: " + successCount + ")");
        
        // Check if we should request review
        if (shouldRequestReview(prefs)) {
            // Once the thresholds are met this fires on every action. Only the pre-rating
            // timestamp written in requestReview holds off repeats for 3 days.
            requestReview(activity);
        }
    }
    
    /**
     * Records a successful action given by its number: 1 + its SuccessAction ordinal (1 URL
     * loaded, 2 file loaded, 3 project created, 4 new file, 5 QR scanned, 6 onboarding done, ...).
     */
    public void requestReview(Activity activity, int action) {
        recordSuccessfulAction(activity, SuccessAction.values()[action - 1]);
    }

    /**
     * Increment app session count
     */
    public void incrementSessionCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        int sessions = prefs.getInt(PREF_APP_SESSIONS, 0) + 1;
        
        prefs.edit()
            .putInt(PREF_APP_SESSIONS, sessions)
            .apply();
            
        Log.d(TAG, "App session count: " + sessions);
    }
    
    /**
     * Check if this is a positive engagement action
     */
    private boolean isPositiveAction(SuccessAction action) {
        // FILE_SHARED, CONTENT_VIEWED, CONTENT_SHARED and FILE_SAVED count only as success
        // actions.
        switch (action) {
            case URL_SUCCESSFULLY_LOADED:
            case FILE_SUCCESSFULLY_LOADED:
            case PROJECT_CREATED:
            case NEW_FILE_CREATED:
            case QR_SCANNED_SUCCESSFULLY:
            case ONBOARDING_COMPLETED:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Check conditions for requesting review
     */
    private boolean shouldRequestReview(SharedPreferences prefs) {
        int successActions = prefs.getInt(PREF_SUCCESS_COUNT, 0);
        int sessions = prefs.getInt(PREF_APP_SESSIONS, 0);
        int positiveActions = prefs.getInt(PREF_POSITIVE_ACTIONS, 0);
        int reviewRequests = prefs.getInt(PREF_REVIEW_REQUESTED_COUNT, 0);
        long lastPrerating = prefs.getLong(PREF_LAST_PRERATING_SHOWN, 0);
        long lastReview = prefs.getLong(PREF_LAST_REVIEW_REQUEST, 0);
        
        // Don't ask too many times
        if (reviewRequests >= MAX_REVIEW_REQUESTS) {
            return false;
        }
        
        // Check if enough time has passed since last Google Play review request
        if (lastReview > 0) {
            long timeSinceLastReview = System.currentTimeMillis() - lastReview;
            if (timeSinceLastReview < MIN_TIME_BETWEEN_REVIEWS) {
                return false;
            }
        }
        
        // Check if enough time has passed since last pre-rating dialog
        if (lastPrerating > 0) {
            long timeSinceLastPrerating = System.currentTimeMillis() - lastPrerating;
            if (timeSinceLastPrerating < MIN_TIME_BETWEEN_PRERATING) {
                return false;
            }
        }
        
        // Positive indicator checks:
        boolean hasVariousActions = successActions >= MIN_SUCCESS_ACTIONS;  // 3+ successful actions
        boolean hasMultipleSessions = sessions >= MIN_SESSIONS;            // App used multiple times
        // Every positive action is also a success action, so five positive actions already meet
        // the three-success minimum. All three checks must pass.
        boolean hasPositiveEngagement = positiveActions >= POSITIVE_ACTIONS_THRESHOLD; // High positive engagement
        
        // Request review only if user shows strong positive signals
        return hasVariousActions && hasMultipleSessions && hasPositiveEngagement;
    }
    
    /**
     * Show the pre-rating dialog and record when it was shown
     */
    private void requestReview(Activity activity) {
        Log.d(TAG, "Showing pre-rating dialog");
        
        // Record pre-rating dialog was shown
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Written before the dialog call, so the 3-day wait starts even if showIfAppropriate
        // decides not to show anything.
        prefs.edit().putLong(PREF_LAST_PRERATING_SHOWN, System.currentTimeMillis()).apply();
        
        PreRatingDialog.showIfAppropriate(activity);
    }
    
    /**
     * Manual review request that goes directly to Google Play
     */
    public void requestReviewDirectly(Activity activity) {
        Log.d(TAG, "Requesting Google Play in-app review directly");
        
        if (activity == null || activity.isFinishing()) return;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Just track that we requested the review, don't increment success counter
        int requestCount = prefs.getInt(PREF_REVIEW_REQUESTED_COUNT, 0) + 1;
        prefs.edit()
            .putInt(PREF_REVIEW_REQUESTED_COUNT, requestCount)
            .putLong(PREF_LAST_REVIEW_REQUEST, System.currentTimeMillis())
            .apply();
        
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                
                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(_task -> {
                    Log.d(TAG, "Google Play review flow completed");
                });
            } else {
                // On failure nothing is retried and the stored count stays raised.
                Log.e(TAG, "Google Play review request failed", task.getException());
            }
        });
    }
    
}
