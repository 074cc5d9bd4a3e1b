package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.PdfViewerActivity;

import java.io.File;

// Results from the PDF worker, each run on the UI thread: hide the progress
// view and pass the file back to the activity with the message for this mode.
public final class PdfLoadTask implements Runnable {
    public PdfLoadTask(PdfViewerActivity activity, File file, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.file = file;
    }

    public final int mode;
    public final PdfViewerActivity activity;
    public final File file;

    @Override
    public final void run() {
        // Every mode hides the progress view first; they differ only in the message passed to
        // handleResult, and unknown modes use the last one.
        switch (mode) {
            case 0:
                activity.progressBar.setVisibility(View.GONE);
                activity.handleResult(file, 2132017746);
                break;
            case 1:
                activity.progressBar.setVisibility(View.GONE);
                activity.handleResult(file, 2132017813);
                break;
            default:
                activity.progressBar.setVisibility(View.GONE);
                activity.handleResult(file, 2132017787);
                break;
        }
    }
}
