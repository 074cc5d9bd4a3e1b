/*
 * Runs one PDF viewer action, chosen by an integer code, against the activity it holds. Codes 0
 * and 4 copy the open document's content URI into a cache file. They then post the outcome to the
 * UI thread as a PdfPrintTask or an ActivityStartupRunnable. Codes 1 to 3 launch a document
 * picker, a signature screen or a crop screen through the activity's result launchers. Codes from
 * 5 on hide the progress bar and show a Snackbar message, touching views directly.
 */
package app.viewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.ixsator.htmlviewer.CropPdfActivity;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.SignaturePlacementActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PdfActionTask implements Runnable {
    /**
     * Selects the switch case in run. Any value not listed, including negatives and 11 or more,
     * falls to the read-error message.
     */
    public final int action;
    public final PdfViewerActivity activity;

    public PdfActionTask(PdfViewerActivity pdfViewerActivity, int action) {
        this.action = action;
        this.activity = pdfViewerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PdfViewerActivity pdfViewerActivity = this.activity;
        switch (this.action) {
            case 0: {
                int requestCode = PdfViewerActivity.requestCode;
                // Copy the document into the cache, then count its pages for printing.
                File file = new File(pdfViewerActivity.getCacheDir(), "print_" + System.currentTimeMillis() + ".pdf");
                // Becomes true only when the stream opened and every byte reached the cache file.
                // A null stream or any exception while opening, reading or writing leaves it
                // false. The millisecond timestamp in the name keeps successive print copies
                // apart.
                boolean copied;
                try (InputStream openInputStream = pdfViewerActivity.getContentResolver().openInputStream(pdfViewerActivity.pdfUri);
                     OutputStream fileOutputStream = new FileOutputStream(file)) {
                    if (openInputStream != null) {
                        // Copies in 8 KB chunks. read returns -1 at end of stream, and only the
                        // bytes actually read in each pass are written.
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = openInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        copied = true;
                    } else {
                        copied = false;
                    }
                } catch (Exception e) {
                    copied = false;
                }
                int pageCount = 0;
                boolean hasPages;
                if (copied) {
                    // PdfRenderer reads the cached copy through a file descriptor, and
                    // try-with-resources closes both. The copy is only opened once it is known to
                    // be complete.
                    try (ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, 268435456);
                         PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor)) {
                        pageCount = pdfRenderer.getPageCount();
                        // An empty document (pageCount 0) gives hasPages false, just like a file
                        // that cannot be rendered. OutOfMemoryError is caught too, so an oversized
                        // document reports failure instead of ending the process.
                        hasPages = pageCount > 0;
                    } catch (Exception | OutOfMemoryError e) {
                        hasPages = false;
                    }
                } else {
                    hasPages = false;
                }
                // The file, the flag and the count go to PdfPrintTask on the UI thread, where
                // views may be touched.
                pdfViewerActivity.runOnUiThread(new PdfPrintTask(pdfViewerActivity, file, hasPages, pageCount));
                return;
            }
            case 1:
                // Without an open document the click does nothing.
                Uri uri = pdfViewerActivity.pdfUri;
                if (uri != null) {
                    // Asks the system picker for one or more openable PDF files. The chosen URIs
                    // arrive in openDocumentLauncher's callback.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("application/pdf");
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    try {
                        pdfViewerActivity.openDocumentLauncher.launch(intent);
                        break;
                    } catch (ActivityNotFoundException e) {
                        // No app can handle the picker intent, so the error is shown on the root
                        // layout instead.
                        Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.error_no_file_manager, 0).show();
                        break;
                    }
                }
                break;
            case 2:
                if (pdfViewerActivity.pdfUri != null) {
                    Intent signIntent = new Intent(pdfViewerActivity, SignaturePlacementActivity.class);
                    signIntent.putExtra("pdf_uri", pdfViewerActivity.pdfUri);
                    signIntent.putExtra("total_pages", pdfViewerActivity.pageCount);
                    // One is subtracted from currentPage before sending. For example, page 3 in
                    // the viewer is sent as 2.
                    signIntent.putExtra("current_page", pdfViewerActivity.currentPage - 1);
                    // The read grant lets the target activity read the content URI.
                    signIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdfViewerActivity.signLauncher.launch(signIntent);
                    break;
                }
                break;
            case 3:
                // Sends the same extras and read grant as the signature case, but to the crop
                // screen through cropLauncher.
                if (pdfViewerActivity.pdfUri != null) {
                    Intent cropIntent = new Intent(pdfViewerActivity, CropPdfActivity.class);
                    cropIntent.putExtra("pdf_uri", pdfViewerActivity.pdfUri);
                    cropIntent.putExtra("total_pages", pdfViewerActivity.pageCount);
                    cropIntent.putExtra("current_page", pdfViewerActivity.currentPage - 1);
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdfViewerActivity.cropLauncher.launch(cropIntent);
                    break;
                }
                break;
            case 4: {
                int requestCode = PdfViewerActivity.requestCode;
                // The name uses the activity's identity hash. Repeated views from the same
                // activity instance reuse one cache file, and each copy overwrites the last.
                File cacheFile = new File(pdfViewerActivity.getCacheDir(), "pdf_view_" + System.identityHashCode(pdfViewerActivity) + ".pdf");
                boolean copied;
                try (InputStream inputStream = pdfViewerActivity.getContentResolver().openInputStream(pdfViewerActivity.pdfUri);
                     OutputStream outputStream = new FileOutputStream(cacheFile)) {
                    // A null stream becomes an IOException so that it takes the same failure path
                    // as read and write errors.
                    if (inputStream == null) {
                        throw new IOException("no stream");
                    }
                    // Uses a 64 KB buffer, larger than the 8 KB one in the print copy.
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    copied = true;
                } catch (Exception | OutOfMemoryError e) {
                    copied = false;
                }
                // Hands the success flag and the cache file to ActivityStartupRunnable on the UI
                // thread, whether or not the copy succeeded.
                pdfViewerActivity.runOnUiThread(new ActivityStartupRunnable(pdfViewerActivity, copied, cacheFile));
                break;
            }
            case 5:
                // Codes 6 and 8 show the same message, and so do codes 7 and 9.
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.error_file_too_large, -1).show();
                return;
            case 6:
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.pdf_saved, -1).show();
                return;
            case 7:
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.pdf_error_save, -1).show();
                return;
            case 8:
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.pdf_saved, -1).show();
                return;
            case 9:
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.pdf_error_save, -1).show();
                return;
            case 10:
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                // Code 10 is the only one that reports a signing error.
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.pdf_error_sign, -1).show();
                return;
            default:
                // Every code not matched above ends here with the read-error message.
                pdfViewerActivity.progressBar.setVisibility(View.GONE);
                Snackbar.make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.pdf_error_read, -1).show();
                return;
        }
    }
}
