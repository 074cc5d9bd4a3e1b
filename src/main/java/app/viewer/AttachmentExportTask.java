/*
 * Copies the saved attachment file through the content resolver into the chosen Uri in 64 KB
 * chunks. On the UI thread it then shows one of two messages on the page, chosen by whether the
 * copy finished.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.ixsator.htmlviewer.HtmlViewPage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves an e-mail attachment to the place the user picked (CREATE_DOCUMENT result), off the main
 * thread, then tells the page whether it worked.
 */
public final class AttachmentExportTask implements Runnable {
    public final HtmlViewPage page;
    public final Attachment attachment;
    public final Context context;
    public final Uri uri;

    public AttachmentExportTask(HtmlViewPage page, Attachment attachment, Context context, Uri uri) {
        this.page = page;
        this.attachment = attachment;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void run() {
        boolean saved = false;
        // Both streams are closed by try-with-resources. Any exception while opening, reading or
        // writing leaves saved false.
        try (InputStream in = new FileInputStream(attachment.file);
                OutputStream out = context.getContentResolver().openOutputStream(uri, "w")) {
            // A null output stream from the resolver counts as a failure, with nothing written.
            if (out != null) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                saved = true;
            }
        } catch (Exception e) {
            saved = false;
        }
        // An effectively final copy of saved is needed so the lambda can capture it.
        boolean result = saved;
        Activity activity = page.getActivity();
        // A page no longer attached to an activity gets no message.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // The fragment may be removed before the queued step runs, so the message is shown
                // only while it is still added.
                if (page.isAdded()) {
                    DocumentUtils.showMessage(page.getView(), result ? 2132017356 : 2132017345, 0);
                }
            });
        }
    }
}
