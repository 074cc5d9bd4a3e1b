/*
 * Shows a star-rating dialog and routes the user by score. Four or five stars offer the in-app
 * review, while one to three stars offer a feedback email, with a web page as the fallback. The
 * static entry points check that the activity is usable and call show(). show() inflates the
 * layout, binds the views, wires the star taps and only then creates and shows the AlertDialog.
 * Each star tap stores the rating, repaints the stars and rebinds both buttons, so the last tap
 * decides what the buttons do. Failures while building the dialog or launching an intent are
 * logged, not thrown.
 */
package com.ixsator.htmlviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pre-Rating Dialog - asks the user for a star rating before the in-app review.
 * 
 * High ratings (4-5 stars) are routed to the in-app review,
 * low ratings (1-3 stars) to the contact options.
 */
public class PreRatingDialog{
    private static final String TAG = "PreRatingDialog";
    
    /**
     * Host activity. show() returns early if it is null or finishing, and both the review request
     * and the contact intents are launched from it.
     */
    private Activity activity;
    /**
     * Assigned in show() only after the star listeners are wired. The button lambdas read it only
     * when clicked, and by then the dialog exists.
     */
    private AlertDialog dialog;
    
    // UI elements
    private TextView titleText;
    private TextView messageText;
    /**
     * Five star views, where slot i stands for a rating of i + 1. initViews fills it, and
     * setupStarRating and updateStarDisplay read it.
     */
    private ImageView[] stars;
    private LinearLayout actionButtonsContainer;
    private Button btnDismiss;
    /**
     * Its label and click action are replaced on every rating change by handleRatingSelected.
     */
    private Button btnAction;
    
    // Rating state
    private int selectedRating = 0;
    
    public PreRatingDialog(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Handle rating selection and route to appropriate action
     */
    private void handleRatingSelected() {
        // The buttons stay hidden until the first star tap reveals them. Each call replaces the
        // previous click listeners, so tapping 5 stars and then 2 swaps the review action for the
        // contact action.
        actionButtonsContainer.setVisibility(View.VISIBLE);
        
        // Threshold 4: ratings 4 and 5 take this branch, and 1 to 3 take the else branch. A rating
        // of 0 cannot reach here, because ratings are set only by star taps.
        if (selectedRating >= 4) {
            // High rating (4-5 stars) - offer the in-app review
            Log.d(TAG, "High rating selected - showing Play Store option");
            
            titleText.setText(R.string.prerating_high_title);
            messageText.setText(R.string.prerating_high_message);
            
            btnAction.setText(R.string.prerating_rate_play_store);
            btnAction.setOnClickListener(v -> {
                Log.d(TAG, "User chose to rate on Play Store");
                // The dialog is closed first, then the review is requested from the same activity.
                dialog.dismiss();
                // Trigger in-app review directly (user wants to rate)
                InAppReviewManager.getInstance(activity).requestReviewDirectly(activity);
            });
            
            btnDismiss.setOnClickListener(v -> {
                Log.d(TAG, "User dismissed high rating dialog");
                dialog.dismiss();
            });
            
        } else {
            // Low rating (1-3 stars) - Open contact options
            Log.d(TAG, "Low rating selected - showing contact options");
            
            titleText.setText(R.string.prerating_low_title);
            messageText.setText(R.string.prerating_low_message);
            
            btnAction.setText(R.string.prerating_contact_us);
            btnAction.setOnClickListener(v -> {
                Log.d(TAG, "User chose to contact us");
                // The rating dialog is dismissed before the contact intent starts, so it is gone
                // when the user comes back.
                dialog.dismiss();
                openContactOptions();
            });
            
            btnDismiss.setOnClickListener(v -> {
                Log.d(TAG, "User dismissed low rating dialog");
                dialog.dismiss();
            });
        }
    }
    
    /**
     * Initialize UI views
     */
    private void initViews(View view) {
        titleText = view.findViewById(R.id.preratingTitle);
        messageText = view.findViewById(R.id.preratingMessage);
        actionButtonsContainer = view.findViewById(R.id.actionButtonsContainer);
        btnDismiss = view.findViewById(R.id.btnDismiss);
        btnAction = view.findViewById(R.id.btnAction);
        
        // Initialize star views in order
        stars = new ImageView[5];
        // The order matters: setupStarRating and updateStarDisplay derive the rating from the
        // array index, so star1 must sit in slot 0.
        stars[0] = view.findViewById(R.id.star1);
        stars[1] = view.findViewById(R.id.star2);
        stars[2] = view.findViewById(R.id.star3);
        stars[3] = view.findViewById(R.id.star4);
        stars[4] = view.findViewById(R.id.star5);
        
        Log.d(TAG, "Views initialized successfully");
    }
    
    /**
     * Open contact options when user rates low
     */
    private void openContactOptions() {
        Log.d(TAG, "Opening contact options");
        
        // If starting the email chooser throws, the catch tries a browser intent for a web page.
        // If that also throws, the failure is only logged and nothing opens.
        try {
            // Try email first
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "HTML Viewer Feedback");
            
            // Pre-filled body that the user can extend before sending.
            String emailBody = "Hi,\n\nI'd like to share some feedback about HTML Viewer:\n\n";
            
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            
            // Try to start email app
            activity.startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
            Log.d(TAG, "Email intent launched successfully");
            
        } catch (Exception e) {
            Log.w(TAG, "Email intent failed, trying Facebook fallback", e);
            
            try {
                // Fallback to Facebook page
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("https://facebook.com/exampleapppage"));
                activity.startActivity(facebookIntent);
                Log.d(TAG, "Facebook page opened as fallback");
            } catch (Exception facebookException) {
                Log.e(TAG, "All contact options failed", facebookException);
            }
        }
    }
    
    /**
     * Set up interactive star rating
     */
    private void setupStarRating() {
        // Each listener captures its own final index, so tapping the third star (index 2) sets the
        // rating to 3.
        for (int i = 0; i < stars.length; i++) {
            final int starIndex = i;
            stars[i].setOnClickListener(v -> {
                selectedRating = starIndex + 1;
                Log.d(TAG, "User selected " + selectedRating + " stars");
                
                // With rating 3, stars one to three become filled and four and five outlined; then
                // the low-rating texts and buttons are applied.
                updateStarDisplay();
                
                // Show action buttons
                handleRatingSelected();
            });
        }
    }
    
    /**
     * TESTING METHOD: Force show dialog for testing purposes
     */
    public static void showForTesting(Activity activity) {
        Log.d(TAG, "DEBUG: Forcing pre-rating dialog for testing");
        // Same guard as showIfAppropriate. show() repeats it, so a null or finishing activity gets
        // no dialog either way.
        if (activity != null && !activity.isFinishing()) {
            PreRatingDialog dialog = new PreRatingDialog(activity);
            dialog.show();
        } else {
            Log.w(TAG, "Cannot show dialog - activity not available");
        }
    }
    
    /**
     * Show dialog if the activity is available
     */
    public static void showIfAppropriate(Activity activity) {
        // A null or finishing activity gets only a warning. Otherwise a fresh instance is built,
        // so each call has its own views and a rating starting at 0.
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "Cannot show dialog - activity not available");
            return;
        }
        
        Log.d(TAG, "Showing pre-rating dialog");
        new PreRatingDialog(activity).show();
    }
    
    /**
     * Update star display based on selected rating
     */
    private void updateStarDisplay() {
        // Stars whose index is below the rating are filled and the rest outlined. With rating 4,
        // indices 0 to 3 are filled and index 4 stays outlined.
        for (int i = 0; i < stars.length; i++) {
            if (i < selectedRating) {
                stars[i].setImageResource(R.drawable.ic_star_filled);
            } else {
                stars[i].setImageResource(R.drawable.ic_star_outline);
            }
        }
    }
    
    /**
     * Show the pre-rating dialog
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "Cannot show dialog - activity not available");
            return;
        }
        
        // initViews must run before setupStarRating, which loops over the stars array that
        // initViews fills. Any exception while inflating, binding or showing is caught and logged,
        // so the caller sees no error and simply gets no dialog.
        try {
            // Inflate custom layout
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_prerating, null);
            
            // Initialize views
            initViews(dialogView);
            
            // Set up star rating interaction
            setupStarRating();
            
            // Create dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            // A back press or an outside tap closes the dialog with no action taken.
            builder.setCancelable(true);
            
            dialog = builder.create();
            dialog.show();
            
            Log.d(TAG, "Pre-rating dialog shown successfully");
            
        } catch (Exception e) {
            Log.e(TAG, "Error showing pre-rating dialog", e);
            // Don't crash the app - just log the error
        }
    }
}
