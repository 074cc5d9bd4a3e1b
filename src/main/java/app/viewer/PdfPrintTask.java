package app.viewer;

import android.content.Context;
import android.print.PrintManager;

import com.google.android.material.snackbar.Snackbar;
import com.ixsator.htmlviewer.PdfViewerActivity;

import java.io.File;

// Delivers the rendered print document on the UI thread: hide the progress bar,
// then start the print job - or clean up and tell the user it failed.
public final class PdfPrintTask implements Runnable {
    public PdfPrintTask(PdfViewerActivity activity, File file, boolean print, int jobId) {
        this.activity = activity;
        this.file = file;
        this.print = print;
        this.jobId = jobId;
    }

    public final PdfViewerActivity activity;
    public final File file;
    public final boolean print;
    public final int jobId;

    @Override
    public final void run() {
        // Hidden on every path, failures included.
        activity.progressBar.setVisibility(android.view.View.GONE);
        // A finishing or destroyed activity can neither print nor show a snackbar, so the temp
        // file is only deleted.
        boolean alive = !activity.isFinishing() && !activity.isDestroyed();
        if (!alive || !print) {
            file.delete(); // Unused temp print file
            if (alive) {
                Snackbar.make(activity.findViewById(2131362515), 2132017797, -1).show();
            }
            return;
        }
        PrintManager pm = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // getSystemService may return null; treated like a failed print.
        if (pm == null) {
            file.delete();
            Snackbar.make(activity.findViewById(2131362515), 2132017797, -1).show();
            return;
        }
        String jobName = activity.getFileName(activity.pdfUri);
        // A fixed title is used when no file name can be resolved.
        if (jobName == null) {
            jobName = "PDF Document";
        }
        try {
            // On success the file is left in place for FilePrintAdapter.
            pm.print(jobName, new FilePrintAdapter(file, jobName, jobId), null);
        } catch (Exception e) {
            file.delete(); // Unused temp print file
            Snackbar.make(activity.findViewById(2131362515), 2132017797, -1).show();
        }
    }
}
