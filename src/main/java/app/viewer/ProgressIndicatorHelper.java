/*
 * Maps load events onto a determinate progress bar and a message snackbar: startLoading shows
 * both, updateState moves them through the stages, and finishLoading or showError ends the load.
 * Progress changes always animate from the bar's current value through animateProgressBar. Two
 * snackbar references are kept apart: currentSnackbar is the progress message that dismissSnackbar
 * and updateState manage, while lastErrorSnackbar holds the error message so that progress
 * handling never dismisses it. Delayed work goes through one main-looper handler, which
 * startLoading clears.
 */
package app.viewer;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import app.animation.AnimatorEndListener;
import app.dispatch.TaskRunner;
import app.ui.ActionClickListener;
import app.util.CommonHelpers;
import mapping.ExtensionMapper;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ixsator.htmlviewer.R;

/**
 * Drives the linear progress bar and the snackbars for one load. isLoading gates every update, so
 * stage, completion and error calls are ignored unless startLoading() has run and no completion or error
 * has ended the load since.
 */
public final class ProgressIndicatorHelper {
    /**
     * These are the numeric state and error codes shared with showErrorSnackbar; codes without a
     * named constant appear as literals there.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_COMPLETED = 5;
    private static final int ERROR_SOCKET_TIMEOUT = 3;
    private static final int ERROR_MALFORMED_URL = 5;
    private static final int ERROR_CONNECTION_REFUSED = 9;


    public final Context context;
    public final LinearProgressIndicator progressBar;
    public final View anchorView;
    public boolean isLoading = false;
    public final Handler handler;
    public Snackbar currentSnackbar;
    public int state = STATE_IDLE;
    public Snackbar lastErrorSnackbar;
    public ProgressIndicatorHelper(Context context, LinearProgressIndicator progressBar, View anchorView) {
        this.context = context;
        this.progressBar = progressBar;
        this.anchorView = anchorView;
        handler = new Handler(Looper.getMainLooper());

    }
    /**
     * The IOException check comes last because timeout, unknown-host, refused-connection and
     * malformed-URL exceptions are all IOException subclasses and would otherwise map to 1. An
     * unknown host gives 2, which is shown as a failed connection, and anything that is not an
     * IOException gives 10.
     */
    public static int errorCodeOf(Exception e) {
        if (e instanceof java.net.SocketTimeoutException) {
            return ERROR_SOCKET_TIMEOUT;
        } else if (e instanceof java.net.UnknownHostException) {
            return 2;
        } else if (e instanceof java.net.ConnectException) {
            return ERROR_CONNECTION_REFUSED;
        } else if (e instanceof java.net.MalformedURLException) {
            return ERROR_MALFORMED_URL;
        } else if (e instanceof java.io.IOException) {
            return 1;
        }
        return 10;
    }

    public void animateProgressBar(int value) {
        // The animation starts from the value the bar shows at call time, so a call made during an
        // earlier animation continues from wherever the bar is.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(
                progressBar, "progress", progressBar.getProgress(), value);

        long duration = 300L;

        // Shorter animation under high memory use, longer when plenty is free
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // With 1 GB free of 4 GB the ratio is 0.75 and the animation lasts 200 ms; with 2 GB
            // free it is 0.5 and stays 300 ms; with 3 GB free it is 0.25 and lasts 500 ms.
            float memUsageRatio = 1f - ((float) memInfo.availMem / memInfo.totalMem);
            if (memUsageRatio > 0.7f) duration = 200L; else if (!(memUsageRatio > 0.4f)) duration = 500L;
        }

        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.start();
    }
    public void finishLoading() {
        // Clearing isLoading first makes a second finish, or a late error, return at once.
        if (!isLoading) return;
        isLoading = false;
        state = STATE_COMPLETED;

        animateProgressBar(100);

        // The delayed task waits 300 ms, matching the default animation length, and is dropped if
        // startLoading runs first because that clears all handler callbacks.
        handler.postDelayed(new TaskRunner(21, this), 300);
    }
    /**
     * Dismisses only while the snackbar is the one shown. Otherwise the reference is kept.
     */
    public void dismissSnackbar() {
        Snackbar snackbar = currentSnackbar;
        if (snackbar != null) {
            boolean shown;
            shown = snackbar.isShown();
            if (shown) {
                currentSnackbar.dismiss();
                currentSnackbar = null;
            }
        }
    }
    public void showError(int errorCode, Runnable retryAction) {
        // Only the first error of a load is shown. isLoading is cleared before the bar fades and
        // the progress snackbar goes, so later stage or finish calls are ignored.
        if (!isLoading) return;

        isLoading = false;
        fadeOut();
        dismissSnackbar();

        showErrorSnackbar(errorCode, retryAction);
    }

    public void fadeOut() {
        // A bar that is already hidden is left alone, and no end listener is attached to it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorEndListener(15,  this))
                    .start();
        }
    }
    public void showErrorSnackbar(int errorCode, final Runnable retryAction) {
        int messageRes;

        switch (errorCode) {
            case ERROR_SOCKET_TIMEOUT: messageRes = R.string.connection_timed_out; break;
            case 2: messageRes = R.string.connection_failed; break;
            case 1: messageRes = R.string.network_error; break;
            case 4: messageRes = R.string.server_error; break;
            case 5: messageRes = R.string.malformed_address; break;
            case 6: messageRes = R.string.ssl_error; break;
            case 7: messageRes = R.string.too_many_redirects; break;
            case 8: messageRes = R.string.page_not_found;break;
            case ERROR_CONNECTION_REFUSED: messageRes = R.string.connection_refused; break;
            case 10: messageRes = R.string.unknown_error; break;

            default:
                // errorCodeOf only returns 1, 2, 3, 5, 9 or 10, so every code it produces has a
                // message; any other value reaches throw null, which raises a
                // NullPointerException.
                throw null;
        }

        String message = context.getString(messageRes);
        // A retry action keeps the snackbar up until the user acts; without one, the snackbar
        // closes after the long duration.
        int duration = (retryAction != null) ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG;
        Snackbar snackbar = DocumentUtils.createSnackbar(anchorView, message, duration);
        // createSnackbar may return null. In that case nothing is shown and lastErrorSnackbar
        // keeps its earlier value.
        if (snackbar == null) return;

        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        lastErrorSnackbar = snackbar;

        if (retryAction != null) {
            snackbar.setAction(R.string.retry, new ActionClickListener(8, snackbar, retryAction));
        }

        // The styling reads child 0 of the snackbar view as its SnackbarContentLayout and colors
        // both the message and action text white on a red background.
        snackbarView.setBackgroundTintList(ColorStateList.valueOf(
                context.getResources().getColor(android.R.color.holo_red_light)));
        ((SnackbarContentLayout) snackbarView.getChildAt(0)).getMessageView()
                .setTextColor(context.getResources().getColor(android.R.color.white));

        ((SnackbarContentLayout) snackbarView.getChildAt(0)).getActionView()
                .setTextColor(context.getResources().getColor(android.R.color.white));

        DocumentUtils.attachSnackbar(snackbar, anchorView);
        DocumentUtils.showSnackbar(snackbar);
    }

    public void showProgressSnackbar(String message) {
        // Any shown progress snackbar is dismissed first, so two progress messages never stack.
        dismissSnackbar();

        currentSnackbar = DocumentUtils.createSnackbar(anchorView, message, Snackbar.LENGTH_INDEFINITE);
        if (currentSnackbar == null) return;

        TextView messageView = currentSnackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        // Long stage titles are capped at two lines.
        if (messageView != null) messageView.setMaxLines(2);
        DocumentUtils.attachSnackbar(currentSnackbar, anchorView);
        DocumentUtils.showSnackbar(currentSnackbar);
    }
    public void updateState(int newState) {
        if (!isLoading) return;

        state = newState;
        int titleRes = CommonHelpers.getTitleResId(newState);
        String message = context.getString(titleRes);

        // A shown snackbar only gets its text replaced, which avoids a dismiss-and-show flicker; a
        // missing or hidden one is replaced by a new snackbar.
        Snackbar snackbar = currentSnackbar;
        if (snackbar != null) {
            boolean shown;
            shown = snackbar.isShown();
            if (shown) {
                TextView messageView = currentSnackbar.getView()
                        .findViewById(com.google.android.material.R.id.snackbar_text);
                if (messageView != null) messageView.setText(message);
            } else {
                showProgressSnackbar(message);
            }
        } else {
            showProgressSnackbar(message);
        }

        // Stage ordinals 0 to 4 map to 20, 50, 75, 90 and 100 percent. For ordinal 2 the bar
        // animates from its current value to 75, and any other ordinal sends it back to 0.
        int progressValue = switch (ExtensionMapper.ordinal(newState)) {
            case 0 -> 20;
            case 1 -> 50;
            case 2 -> 75;
            case 3 -> 90;
            case 4 -> 100;
            default -> 0;
        };

        animateProgressBar(progressValue);
    }
    public void startLoading() {
        isLoading = true;
        System.currentTimeMillis();
        state = STATE_IDLE;

        // Drops the previous load's pending hide, and stops a running fade-out without letting
        // its hide listener run.
        handler.removeCallbacksAndMessages(null);
        progressBar.animate().setListener(null).cancel();
        // The fade-in starts from alpha 0 only when the bar was hidden. An already visible bar
        // fades up from its current alpha, so it does not flicker.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setAlpha(0f);
        }
        progressBar.animate()
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        // Resetting to 0 here makes the next updateState animate up from zero rather than from the
        // last load's value.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);

        int titleRes = CommonHelpers.getTitleResId(state);
        showProgressSnackbar(context.getString(titleRes));
    }


}
