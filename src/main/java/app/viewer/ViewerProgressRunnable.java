/*
 * Finishes a PdfViewerActivity operation on the UI thread. Mode 0 hides the progress bar and
 * reapplies night mode when it is on. Any other mode hides the progress bar and the upper overlay
 * and shows a long snackbar.
 */
package app.viewer;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.ixsator.htmlviewer.PdfViewerActivity;

public final class ViewerProgressRunnable implements Runnable {
    public final int mode;
    public final ViewerCallback owner;

    public ViewerProgressRunnable(ViewerCallback viewerCallback, int mode) {
        this.mode = mode;
        this.owner = viewerCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The callback's owner must be a PdfViewerActivity, or the cast fails.
                PdfViewerActivity pdfViewerActivity = (PdfViewerActivity) this.owner.owner;
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                // Night mode is applied again after the operation so the refreshed view matches
                // the current setting.
                if (pdfViewerActivity.nightMode) {
                    pdfViewerActivity.applyNightMode(true);
                }
                break;
            default:
                PdfViewerActivity failedActivity = (PdfViewerActivity) this.owner.owner;
                failedActivity.progressBar.setVisibility(View.GONE);
                failedActivity.upperOverlay.setVisibility(View.GONE);
                // Duration 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(failedActivity.findViewById(2131362515), 2132017772, 0).show();
                break;
        }
    }
}
