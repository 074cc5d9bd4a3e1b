package app.viewer;

import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;

/**
 * Progress shown by the PDF viewer, run on the UI thread. Kind 1: a merge is reading file value
 * of total (owner is the viewer). Kind 2: the renderer reports a page change (owner is the viewer's
 * ViewerCallback, which has already stored currentPage and pageCount).
 */
public final class PdfProgressRunnable implements Runnable {
    public final int value;
    public final Object owner;
    public final int total;
    public final int kind;

    public PdfProgressRunnable(int value, Object owner, int total, int kind) {
        this.value = value;
        this.owner = owner;
        this.total = total;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                PdfViewerActivity activity = (PdfViewerActivity) this.owner;
                // Determinate from the first file on: file value of total is being read.
                activity.progressBar.setIndeterminate(false);
                activity.progressBar.setMax(this.total);
                activity.progressBar.setProgress(this.value);
                return;
            }
            default: {
                PdfViewerActivity activity = (PdfViewerActivity) ((ViewerCallback) this.owner).owner;
                activity.pageInfoText.setText(activity.getString(R.string.pdf_page_info_format, activity.currentPage, activity.pageCount));
                return;
            }
        }
    }
}
