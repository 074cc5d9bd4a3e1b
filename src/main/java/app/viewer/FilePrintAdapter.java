/*
 * Hands an existing file's bytes to the Android print framework unchanged. onLayout reports a
 * document with the stored name and page count, and onWrite copies the file to the destination
 * descriptor in 8192-byte chunks. onFinish deletes the file. The framework lays out before it
 * writes and calls onFinish last, so the file must exist until printing ends.
 */
package app.viewer;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FilePrintAdapter extends PrintDocumentAdapter {
    public final String documentName;
    public final int pageCount;
    public final File file;

    public FilePrintAdapter(File file, String documentName, int pageCount) {
        this.documentName = documentName;
        this.pageCount = pageCount;
        this.file = file;
    }

    @Override
    public final void onFinish() {
        // The result of delete is ignored, and after this the adapter has no source to write from.
        file.delete();
    }

    @Override
    public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                               CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo build = new PrintDocumentInfo.Builder(
                this.documentName).setContentType(0).setPageCount(this.pageCount).build();
        // Passing true marks the layout as changed, so the framework goes on to request a write.
        callback.onLayoutFinished(build, true);
    }

    @Override
    public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                              CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream inputStream = new FileInputStream(this.file);
             OutputStream outputStream = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] transferBuffer = new byte[8192];
            while (true) {
                int bytesRead = inputStream.read(transferBuffer);
                if (bytesRead == -1) {
                    // All pages are reported whatever ranges were asked for, since the whole file
                    // is always copied.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    return;
                } else if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                } else {
                    outputStream.write(transferBuffer, 0, bytesRead);
                }
            }
        } catch (Exception e) {
            // Any exception, including failing to open the file, ends in a failure callback, whose
            // message may be null.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
