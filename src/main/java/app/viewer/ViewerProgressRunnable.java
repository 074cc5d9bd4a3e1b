package app.viewer;

import app.ui.CustomSnackbar;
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
        // Touches views, so it must run on the UI thread. Mode 0 hides progress and refreshes if
        // requested. Any other mode is treated as failure.
        switch (this.mode) {
            case 0:
                PdfViewerActivity pdfViewerActivity = (PdfViewerActivity) this.owner.owner;
                pdfViewerActivity.progressIndicator.setVisibility(8);
                if (pdfViewerActivity.pendingRefresh) {
                    pdfViewerActivity.refresh(true);
                }
                break;
            default:
                PdfViewerActivity failedActivity = (PdfViewerActivity) this.owner.owner;
                failedActivity.progressIndicator.setVisibility(8);
                // Requires upperOverlay to be set.
                failedActivity.upperOverlay.setVisibility(8);
                CustomSnackbar.makeWithResource(failedActivity.findViewById(2131362515), 2132017772, 0).applyAccessibilityTimeout();
                break;
        }
    }
}
