/*
 * Drives a linear progress bar and an indefinite snackbar through a page load. startLoading resets
 * state and queues timed steps that call updatePhase at 500, 1200 and 1800 ms, moving the bar to
 * 50, 75 and 90. completeLoading, handleError and cancelLoading clear isLoading, which every timed
 * step and public update checks, so late steps do nothing. All delayed work shares one main-looper
 * Handler, which startLoading empties before queueing its own steps. Errors replace the loading
 * message with a red snackbar that can offer a retry.
 */
package com.ixsator.htmlviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Manages loading states, progress display and loading messages
 */
public class LoadingStateManager {
    private static final String TAG = "LoadingStateManager";
    
    /**
     * Each phase carries its snackbar text; getProgressForPhase maps it to a bar value, from 20
     * for CONNECTING up to 100 for COMPLETE.
     */
    public enum LoadingPhase {
        CONNECTING("Connecting to server..."),
        DOWNLOADING("Downloading content..."),
        PROCESSING("Processing HTML..."),
        RENDERING("Rendering page..."),
        COMPLETE("Complete");
        
        private final String message;
        
        LoadingPhase(String message) {
            this.message = message;
        }
        
        public String getMessage() {
            return message;
        }
    }
    
    private final Context context;
    private final LinearProgressIndicator progressIndicator;
    private final View rootView;
    /**
     * Bound to the main looper so the delayed phase steps and the completion hide run on the UI
     * thread.
     */
    private final Handler mainHandler;
    
    /**
     * Reset to CONNECTING by each startLoading and set to COMPLETE only by completeLoading;
     * handleError and cancelLoading leave it at the last phase reached.
     */
    private LoadingPhase currentPhase = LoadingPhase.CONNECTING;
    private boolean isLoading = false;
    /**
     * Only the loading message is kept here; success and error snackbars are not stored, so
     * dismissCurrentSnackbar never closes them.
     */
    private Snackbar currentSnackbar;
    /**
     * Read only by completeLoading's delayed step to measure the load.
     */
    private long loadingStartTime;
    
    public LoadingStateManager(Context context, LinearProgressIndicator progressIndicator, View rootView) {
        this.context = context;
        this.progressIndicator = progressIndicator;
        this.rootView = rootView;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    public void startLoading(String url) {
        // Drop the previous load's pending hide and timed steps
        mainHandler.removeCallbacksAndMessages(null);
        isLoading = true;
        loadingStartTime = System.currentTimeMillis();
        currentPhase = LoadingPhase.CONNECTING;
        
        showProgressIndicator();
        showLoadingMessage(currentPhase.getMessage());
        
        // Simulate progress phases
        simulateProgressiveLoading();
    }
    
    public void updatePhase(LoadingPhase phase) {
        // Ignored once loading has ended, so a phase pushed after completion or an error cannot
        // move the bar back below 100 or bring the message back.
        if (!isLoading) return;
        
        this.currentPhase = phase;
        updateLoadingMessage(phase.getMessage());
        
        // Update progress based on phase
        int progress = getProgressForPhase(phase);
        animateProgressTo(progress);
    }
    
    public void completeLoading() {
        // A second call, or one after handleError or cancelLoading, does nothing.
        if (!isLoading) return;
        
        isLoading = false;
        currentPhase = LoadingPhase.COMPLETE;
        
        // Complete the progress animation
        animateProgressTo(100);
        
        // Delay hiding to show completion
        mainHandler.postDelayed(() -> {
            hideProgressIndicator();
            dismissCurrentSnackbar();
            
            // Measured when the 300 ms delay ends, so it includes that wait; e.g. 2050 ms since
            // start shows "Loaded in 2.05s", while 900 ms shows nothing.
            long loadTime = System.currentTimeMillis() - loadingStartTime;
            if (loadTime > 1000) { // Show success message only for longer loads
                showSuccessMessage("Loaded in " + (loadTime / 1000.0) + "s");
            }
        }, 300);
    }
    
    public void handleError(ErrorType errorType, String errorMessage, Runnable retryAction) {
        // Only an active load reports an error, so a failure after completeLoading or
        // cancelLoading shows no snackbar.
        if (!isLoading) return;
        
        isLoading = false;
        hideProgressIndicator();
        dismissCurrentSnackbar();
        
        showErrorWithRetry(errorType, retryAction);
    }
    
    public void cancelLoading() {
        // Unlike startLoading it leaves queued steps in the Handler; they find isLoading false and
        // skip their update.
        isLoading = false;
        hideProgressIndicator();
        dismissCurrentSnackbar();
    }
    
    public boolean isLoading() {
        return isLoading;
    }
    
    public LoadingPhase getCurrentPhase() {
        return currentPhase;
    }
    
    private void showProgressIndicator() {
        // Fades in only from a hidden state; when the bar is already visible its alpha is left
        // alone and only the progress resets.
        if (progressIndicator.getVisibility() != View.VISIBLE) {
            progressIndicator.setVisibility(View.VISIBLE);
            progressIndicator.setAlpha(0f);
            progressIndicator.animate()
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                // Drop the hide listener left on the shared view animator
                .setListener(null)
                .start();
        }
        
        // Reset to determinate 0 on every start, so a new load never begins where the last one
        // stopped.
        progressIndicator.setIndeterminate(false);
        progressIndicator.setProgress(0);
    }
    
    private void hideProgressIndicator() {
        if (progressIndicator.getVisibility() == View.VISIBLE) {
            progressIndicator.animate()
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha goes back to 1 after the fade so the bar is not left invisible if
                        // it is later made visible without the fade-in.
                        progressIndicator.setVisibility(View.GONE);
                        progressIndicator.setAlpha(1f);
                    }
                })
                .start();
        }
    }
    
    private int getProgressForPhase(LoadingPhase phase) {
        switch (phase) {
            case CONNECTING: return 20;
            case DOWNLOADING: return 50;
            case PROCESSING: return 75;
            case RENDERING: return 90;
            case COMPLETE: return 100;
            default: return 0;
        }
    }
    
    private void animateProgressTo(int targetProgress) {
        // Animates the "progress" property through setProgress from the current value; e.g. the
        // first timed step moves the bar from 0 to 50 over 500 ms, because startLoading sets 0 and
        // never applies the CONNECTING value.
        ObjectAnimator animator = ObjectAnimator.ofInt(
            progressIndicator, 
            "progress", 
            progressIndicator.getProgress(), 
            targetProgress
        );
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
    
    private void simulateProgressiveLoading() {
        // Advance through the phases on fixed delays
        mainHandler.postDelayed(() -> {
            // This check and updatePhase's own guard both stop the step once loading has ended.
            if (isLoading) updatePhase(LoadingPhase.DOWNLOADING);
        }, 500);
        
        mainHandler.postDelayed(() -> {
            if (isLoading) updatePhase(LoadingPhase.PROCESSING);
        }, 1200);
        
        mainHandler.postDelayed(() -> {
            if (isLoading) updatePhase(LoadingPhase.RENDERING);
        }, 1800);
    }
    
    private void showLoadingMessage(String message) {
        dismissCurrentSnackbar();
        
        // LENGTH_INDEFINITE keeps the message up until dismissCurrentSnackbar runs or a new
        // message replaces it.
        currentSnackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        
        // Style for loading state
        TextView textView = currentSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            // The text view is found by Material's snackbar_text id; if the lookup returns null,
            // the two-line limit is skipped.
            textView.setMaxLines(2);
        }
        
        currentSnackbar.show();
    }
    
    private void updateLoadingMessage(String message) {
        // Editing the visible snackbar's text avoids dismissing and re-showing it for each phase;
        // if it is no longer shown, for example after a swipe, a fresh one is made.
        if (currentSnackbar != null && currentSnackbar.isShown()) {
            TextView textView = currentSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null) {
                textView.setText(message);
            }
        } else {
            showLoadingMessage(message);
        }
    }
    
    private void showSuccessMessage(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
            .setBackgroundTint(context.getResources().getColor(R.color.green_mint_light))
            .setTextColor(context.getResources().getColor(R.color.green_mint_dark))
            .show();
    }
    
    private void showErrorWithRetry(ErrorType errorType, Runnable retryAction) {
        String message = errorType.getMessage();
        
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        
        if (retryAction != null) {
            // Dismisses first and then runs the retry, so a retry that starts a new load shows its
            // loading message over no leftover error.
            snackbar.setAction("RETRY", view -> {
                snackbar.dismiss();
                retryAction.run();
            });
        }
        
        // Style for error state
        snackbar.setBackgroundTint(context.getResources().getColor(android.R.color.holo_red_light));
        snackbar.setTextColor(context.getResources().getColor(android.R.color.white));
        snackbar.setActionTextColor(context.getResources().getColor(android.R.color.white));
        
        snackbar.show();
    }
    
    private void dismissCurrentSnackbar() {
        if (currentSnackbar != null && currentSnackbar.isShown()) {
            currentSnackbar.dismiss();
            // The reference is dropped only while the snackbar is still showing; one already gone
            // stays referenced until the next loading message replaces it.
            currentSnackbar = null;
        }
    }
    
    /**
     * getErrorTypeFromException yields only TIMEOUT_ERROR, NETWORK_ERROR, INVALID_URL and
     * UNKNOWN_ERROR; the others reach handleError only when a caller passes them directly.
     */
    public enum ErrorType {
        NETWORK_ERROR("Network connection failed"),
        TIMEOUT_ERROR("Request timed out"),
        SERVER_ERROR("Server error occurred"),
        INVALID_URL("Invalid URL format"),
        CONTENT_ERROR("Failed to load content"),
        UNKNOWN_ERROR("An unexpected error occurred");
        
        private final String message;
        
        ErrorType(String message) {
            this.message = message;
        }
        
        public String getMessage() {
            return message;
        }
    }
    
    /**
     * Helper to determine error type from exception
     */
    public static ErrorType getErrorTypeFromException(Exception e) {
        // Order matters: SocketTimeoutException, UnknownHostException and MalformedURLException
        // all extend IOException, so the IOException test must come after them or all three would
        // map to NETWORK_ERROR; null matches none of the tests and gives UNKNOWN_ERROR.
        if (e instanceof SocketTimeoutException) {
            return ErrorType.TIMEOUT_ERROR;
        } else if (e instanceof UnknownHostException) {
            return ErrorType.NETWORK_ERROR;
        } else if (e instanceof MalformedURLException) {
            return ErrorType.INVALID_URL;
        } else if (e instanceof IOException) {
            return ErrorType.NETWORK_ERROR;
        } else {
            return ErrorType.UNKNOWN_ERROR;
        }
    }
}
