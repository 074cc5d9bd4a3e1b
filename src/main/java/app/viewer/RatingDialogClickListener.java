/*
 * Handles clicks for the buttons of a pre-rating dialog, with `which` choosing what this instance
 * does. Choice 0 dismisses the dialog, records the request in the default shared preferences and
 * starts an in-app review through the manager's review client. That review yields a PendingResult
 * that either has already failed or comes from a service task. Choice 2 opens an email chooser
 * with a web page as fallback, and every other choice only dismisses the dialog.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.ixsator.htmlviewer.R;

import java.util.HashMap;
import java.util.Locale;

import binding.ServiceBinder;
import binding.ServiceTask;
import codes.ReviewErrorCodes;
import errors.StatusException;
import holder.ValueHolder;
import listeners.CompleteCallback;
import logging.PlayLogger;
import prefs.PreferenceUtils;
import results.TaskResults;
import review.ReviewClient;
import review.ReviewRequest;
import tasks.CompletionSource;
import tasks.PendingResult;
import text.StringFormatter;

public final class RatingDialogClickListener implements View.OnClickListener {
    /**
     * Fixed per instance and read only by the switch in onClick: 0 rates, 2 contacts, and any
     * other value just dismisses.
     */
    public final int which;
    public final PreRatingDialog action;

    public RatingDialogClickListener(PreRatingDialog preRatingDialog, int i) {
        this.which = i;
        this.action = preRatingDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.which) {
            case 0: {
                PreRatingDialog preRatingDialog = this.action;
                Log.d("PreRatingDialog", "User chose to rate on Play Store");
                // Each branch dismisses the dialog first, so the dialog closes even when the
                // review request is skipped.
                preRatingDialog.dialog.dismiss();
                Activity activity = preRatingDialog.activity;
                InAppReviewManager manager = InAppReviewManager.getInstance(activity);
                Log.d("InAppReviewManager", "Requesting Google Play in-app review directly");
                // A missing or finishing activity skips the whole request, so neither the counter
                // nor the timestamp changes and no callback is attached.
                if (activity != null && !activity.isFinishing()) {
                    SharedPreferences preferences = PreferenceUtils.getDefaultSharedPreferences((Context) manager.context);
                    // The counter starts from 0 when the key is absent, so the first request
                    // stores 1 and the next stores 2. The time goes into the same apply() batch.
                    int count = preferences.getInt("review_requested_count", 0) + 1;
                    preferences.edit().putInt("review_requested_count", count)
                            .putLong("last_review_request_time", System.currentTimeMillis()).apply();
                    Object[] args = new Object[1];
                    // The client is unwrapped from the manager's holder, and its package name
                    // feeds only the log line below.
                    ReviewClient client = (ReviewClient) ((ValueHolder) manager.reviewHolder).value;
                    args[0] = client.packageName;
                    PlayLogger logger = ReviewClient.logger;
                    logger.info("requestInAppReview (%s)", args);
                    ServiceBinder service = client.service;
                    PendingResult result;
                    // Without a bound service a failed result is built at once with Status code
                    // -1, so the listener attached below still receives an outcome.
                    if (service == null) {
                        // no usable Play Store: fail with the review error code -1
                        Object[] noArgs = new Object[0];
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore",
                                    PlayLogger.format(logger.tag,
                                    "Play Store app is either not installed or not the official version", noArgs));
                        }
                        Locale locale = Locale.getDefault();
                        Integer code = -1;
                        HashMap descriptions = ReviewErrorCodes.descriptions;
                        Integer key = -1;
                        // Builds "Review Error(-1): " followed by the description for key -1 and a
                        // reference link in parentheses, or nothing after the colon when
                        // descriptions has no entry for -1.
                        String message = String.format(locale, "Review Error(%d): %s", code,
                                !descriptions.containsKey(key) ? ""
                                : StringFormatter.concat((String) descriptions.get(key),
                                " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#",
                                (String) ReviewErrorCodes.anchors.get(key), ")"));
                        Status status = new Status(-1, message, null, null);
                        result = TaskResults.forFailure(new StatusException(status));
                    } else {
                        CompletionSource source = new CompletionSource();
                        ReviewRequest request = new ReviewRequest(client, source, source);
                        // The request is posted to the service's handler instead of running here,
                        // and the returned result comes from the same CompletionSource that the
                        // request and task were given.
                        ServiceTask task = new ServiceTask(service, source, source, request);
                        service.getHandler().post(task);
                        result = source.result;
                    }
                    // This is attached after either branch, so CompleteCallback sees both the
                    // immediate failure and the asynchronously produced result.
                    result.addListener(new CompleteCallback(5, manager, activity));
                }
                return;
            }
            case 1:
                Log.d("PreRatingDialog", "User dismissed high rating dialog");
                this.action.dialog.dismiss();
                return;
            case 2:
                PreRatingDialog preRatingDialog2 = this.action;
                Log.d("PreRatingDialog", "User chose to contact us");
                preRatingDialog2.dialog.dismiss();
                Log.d("PreRatingDialog", "Opening contact options");
                // SENDTO with a mailto URI limits the chooser to messaging apps, and the subject
                // and body come from string resources.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:contact@mail.example"));
                Activity activity = preRatingDialog2.activity;
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.contact_subject));
                intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.contact_message));
                // Any exception while starting the chooser falls back to viewing a web page. If
                // that also throws, the failure is only logged.
                try {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(2132017945)));
                    Log.d("PreRatingDialog", "Email intent launched successfully");
                    return;
                } catch (Exception e) {
                    Log.w("PreRatingDialog", "Email intent failed, trying Facebook fallback", e);
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://facebook.com/samplepage")));
                        Log.d("PreRatingDialog", "Facebook page opened as fallback");
                        return;
                    } catch (Exception e2) {
                        Log.e("PreRatingDialog", "All contact options failed", e2);
                        return;
                    }
                }
            // Covers every value other than 0, 1 and 2, including negatives, with a plain dismiss.
            default:
                Log.d("PreRatingDialog", "User dismissed low rating dialog");
                this.action.dialog.dismiss();
                return;
        }
    }
}
