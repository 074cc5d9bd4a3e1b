/*
 * Handles the confirm buttons of the PDF viewer's share and go-to-page dialogs, reading the
 * activity's pdfUri and pageCount. The share path copies the document into a cache folder under
 * the chosen name, exposes the copy through a FileProvider Uri and opens a chooser. The page path
 * scrolls the renderer's RecyclerView.
 */
package app.viewer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsator.htmlviewer.PdfViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.appcompat.app.AlertDialog;

// Click handler for the PDF dialogs: mode 0 shares the document under the
// entered name, any other mode jumps to the entered page number.
public final class PdfShareClickListener implements View.OnClickListener {
    public PdfShareClickListener(PdfViewerActivity activity, EditText nameInput, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    public final int mode;
    public final PdfViewerActivity activity;
    public final EditText nameInput;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View p1) {
        switch (mode) {
            case 0: {
                // Surrounding whitespace is trimmed before the name is used.
                String name = nameInput.getText().toString().trim();
                // Blank or whitespace-only input falls back to "document", giving "document.pdf".
                // Path separators become underscores so the copy stays a single file in the share folder.
                String baseName = name.isEmpty() ? "document" : name.replace('/', '_');
                dialog.dismiss();
                String fileName = baseName.concat(".pdf");
                Uri uri = activity.pdfUri;
                try {
                    // Copy the document into a cleared cache folder so it can be shared under the new name
                    File shareDir = new File(activity.getCacheDir(), "share");
                    if (!shareDir.exists()) {
                        shareDir.mkdirs();
                    }
                    // The folder is emptied on every share, so only the newest copy stays on disk.
                    File[] oldFiles = shareDir.listFiles();
                    if (oldFiles != null) {
                        for (File old : oldFiles) {
                            old.delete();
                        }
                    }
                    File copy = new File(shareDir, fileName);
                    try (InputStream in = activity.getContentResolver().openInputStream(activity.pdfUri);
                         OutputStream out = new FileOutputStream(copy)) {
                        // If the resolver returns no stream, uri keeps the original document Uri.
                        if (in != null) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider declared for the app. Otherwise getUriForFile throws
                            // and the original Uri is shared.
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", copy);
                        }
                    }
                } catch (Exception e) {
                    // Falls back to sharing the original Uri
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the receiving app open the content Uri without a storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, activity.getString(2132017979)));
                return;
            }
            default: {
                try {
                    // The input is parsed without trimming, so " 3" counts as not a number.
                    int page = Integer.parseInt(nameInput.getText().toString());
                    // Pages are entered 1-based and checked against pageCount. For a number
                    // outside that range, or text that is not a number, the dialog simply stays
                    // open.
                    if (page >= 1 && page <= activity.pageCount) {
                        dialog.dismiss();
                        RecyclerView list = PdfViewerActivity.findRecyclerView(activity.pdfRendererView);
                        if (list != null) {
                            // RecyclerView positions are 0-based, so entering page 3 scrolls to
                            // position 2.
                            list.scrollToPosition(page - 1);
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
