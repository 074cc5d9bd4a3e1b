package app.viewer;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.android.material.snackbar.Snackbar;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.InAppReviewManager;

// Receives the rendered page HTML from the loader's web view, logs it and, the
// first time it arrives, hands it to the viewer and finishes the load.
public final class RenderCallback implements ValueCallback {
    public RenderCallback(HtmlPageLoader task, String sourceLabel) {
        this.task = task;
        this.source = sourceLabel;
    }

    public final HtmlPageLoader task;
    public final String source;

    @Override
    public final void onReceiveValue(Object jsonValue) {
        HtmlPageLoader task = this.task;
        Activity ctx = task.activity;

        // Null here is logged as "skipped" and never delivered.
        String html = DocumentUtils.unquoteString((String) jsonValue);
        Log.d("Task3", new StringBuilder("Rendered page from [").append(source).append("]: ")
                .append(html == null ? "skipped" : html.length() + " chars")
                .append(task.pageLoaded ? ", main frame failed" : "")
                .toString());

        // A failed main frame is never delivered even if HTML arrived. The flag is set before
        // handing off, so a second callback or TaskRunnable mode 2 cannot deliver the page twice.
        if (html != null && !html.isEmpty() && !task.pageLoaded && !task.webViewStopped) {
                task.webViewStopped = true;

                // Hand off the full raw HTML to the main view instance if it exists.
                HtmlViewPage viewer = HtmlViewPage.activeInstance;
                // With no active viewer the HTML is dropped, but the load still finishes and is
                // cached.
                if (viewer != null) {
                    viewer.setSourceContent(1, html);
                }

                // Dismiss the progress snackbar and finish the progress state
                if (task.progressHelper != null) {
                    Snackbar h = task.progressHelper.lastErrorSnackbar;
                    if (h != null) {
                        h.dismiss();
                        // Cleared so the same snackbar is not dismissed again later.
                        task.progressHelper.lastErrorSnackbar = null;
                    }
                    task.progressHelper.finishLoading();
                }

                // Cache the page
                task.cachePage();

                // Reached only after a successful delivery.
                InAppReviewManager.getInstance(ctx).requestReview(ctx, 1);
        }
    }
}
