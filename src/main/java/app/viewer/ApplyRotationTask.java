package app.viewer;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixsator.htmlviewer.PdfViewerActivity;

import java.io.File;

/**
 * Crops and rotates one page (or every page when pageIndex is -1) of the open PDF into a new cache
 * file, then reopens the viewer on it. The fractions are those of the page as displayed, measured
 * from its top-left corner.
 */
public final class ApplyRotationTask implements Runnable {
    public final PdfViewerActivity activity;
    public final int pageIndex;
    public final int rotation;
    public final float fracLeft;
    public final float fracTop;
    public final float fracRight;
    public final float fracBottom;

    public ApplyRotationTask(PdfViewerActivity activity, int pageIndex, int rotation, float fracLeft, float fracTop, float fracRight, float fracBottom) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.rotation = rotation;
        this.fracLeft = fracLeft;
        this.fracTop = fracTop;
        this.fracRight = fracRight;
        this.fracBottom = fracBottom;
    }

    @Override
    public final void run() {
        PdfViewerActivity activity = this.activity;
        try {
            File dest = new File(activity.getCacheDir(), "edited_" + System.currentTimeMillis() + ".pdf");
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", dest);
            // processPdfFile's "bottom" and "top" are the displayed top and bottom edges as
            // fractions from the top; it flips them into PDF space itself.
            DocumentUtils.processPdfFile(activity, activity.pdfUri, uri, pageIndex, rotation, fracLeft, fracTop, fracRight, fracBottom);
            activity.runOnUiThread(new PdfLoadTask(activity, dest, 0));
        } catch (Exception e) {
            activity.runOnUiThread(new PdfActionTask(activity, 9));
        }
    }
}
