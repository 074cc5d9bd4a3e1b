package app.viewer;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.tasks.TaskRunner;

// Continuations of a page load, selected by mode: reload the page, deliver
// prepared HTML or report a failure, update the progress state, or show the
// error snackbar with a retry action.
public final class TaskRunnable implements Runnable {
    public TaskRunnable(HtmlPageLoader loader, int mode) {
        this.mode = mode;
        this.loader = loader;
    }

    public final int mode;
    public final HtmlPageLoader loader;

    @Override
    public final void run() {
    switch (mode) {
    // Modes 0, 1 and any unknown mode all start a fresh HtmlPageLoader for the same URL.
    case 0:
        new HtmlPageLoader(loader.activity, loader.rootView).execute(loader.requestedUrl);
        break;
    case 1:
        new HtmlPageLoader(loader.activity, loader.rootView).execute(loader.requestedUrl);
        break;
    case 2: {
        Activity act = loader.activity;
        // webViewStopped marks the page as already delivered; RenderCallback checks the same flag,
        // so only one path hands it off.
        if (!loader.webViewStopped) {
            String html = loader.challengeHtml;
            if (html != null) {
                if (!loader.webViewStopped && html != null) {
                    // Guard against double entry
                    loader.webViewStopped = true;
                    act.runOnUiThread(new TaskRunner(22, loader, html));
                    loader.cachePage();
                }
            } else {
                // Without a progress helper, or while the activity finishes, there is nowhere to
                // show the error.
                if (loader.progressHelper == null || act.isFinishing()) {
                    break;
                }
                final ProgressIndicatorHelper helper = loader.progressHelper;
                // The retry runs mode 7, which falls to default and reloads the URL.
                final TaskRunnable errorRunnable = new TaskRunnable(loader, 7);

                // Stops the progress indicator and dismisses any earlier snackbar before the error
                // one appears.
                helper.isLoading = false;
                helper.fadeOut();
                helper.dismissSnackbar();

                // Show error snackbar with retry action
                helper.showErrorSnackbar(7, errorRunnable);
            }
        }
        break;
    }
    // Modes 3, 4 and 5 map to progress states 1, 2 and 3.
    case 3:
        loader.progressHelper.updateState(1);
        break;
    case 4:
        loader.progressHelper.updateState(2);
        break;
    case 5:
        loader.progressHelper.updateState(3);
        break;
    case 6: {
        final View contentView = loader.rootView;

        // Hide progress indicator immediately
        if (loader.progressHelper != null) {
            loader.progressHelper.isLoading = false;
            loader.progressHelper.fadeOut();
            loader.progressHelper.dismissSnackbar();
        }

        // Show an error that stays until dismissed, with a retry action
        final Snackbar snackbar = DocumentUtils.createSnackbar(
                contentView, loader.activity.getString(2132017330), -2);

        // createSnackbar may return null; then no error is shown.
        if (snackbar != null) {
            snackbar.setAction(2132017724, v -> new TaskRunnable(loader, 1).run());
            DocumentUtils.attachSnackbar(snackbar, contentView);
            DocumentUtils.showSnackbar(snackbar);
        }
        break;
    }
    default:
        new HtmlPageLoader(loader.activity, loader.rootView).execute(loader.requestedUrl);
        break;
    }
    }
}
