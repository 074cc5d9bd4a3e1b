package app.viewer;

import android.net.Uri;

import com.ixsator.htmlviewer.PdfViewerActivity;

import java.util.ArrayList;

/**
 * Background job whose kind decides what the three constructor arguments hold. Kind 10 writes the
 * selected pages of the open PDF to the Uri the user picked, then reports on the UI thread.
 */
public final class ClipboardCopyTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ClipboardCopyTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 7: {
                // HtmlViewPage (viewer): the e-mail text edited in the editor tab is parsed again off
                // the main thread (attachments go to the given folder) and shown in the preview.
                com.ixsator.htmlviewer.HtmlViewPage page = (com.ixsator.htmlviewer.HtmlViewPage) this.target;
                mail.ParsedMessage parsed = EmlRenderer.parseMessage((java.io.File) this.second, (byte[]) this.first);
                android.app.Activity activity = page.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new app.tasks.TaskRunner(14, page, parsed));
                }
                return;
            }
            case 8: {
                // HtmlViewPage (viewer): the opened file's display name, for the title and for
                // "save as"; thread "source-name".
                com.ixsator.htmlviewer.HtmlViewPage page = (com.ixsator.htmlviewer.HtmlViewPage) this.target;
                android.content.Context context = (android.content.Context) this.first;
                Uri uri = (Uri) this.second;
                String name = null;
                try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } catch (Exception e) {
                    name = null;
                }
                if (name == null) {
                    name = uri.getLastPathSegment();
                }
                android.app.Activity activity = page.getActivity();
                if (name != null && activity != null) {
                    activity.runOnUiThread(new HtmlViewTask(page, name, 2));
                }
                return;
            }
            case 9: {
                // HtmlViewPage (viewer): copies the page source to the clipboard, then confirms.
                com.ixsator.htmlviewer.HtmlViewPage page = (com.ixsator.htmlviewer.HtmlViewPage) this.target;
                ((android.content.ClipboardManager) this.first).setPrimaryClip((android.content.ClipData) this.second);
                android.app.Activity activity = page.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ViewMessageTask(page, 1));
                }
                return;
            }
            case 11: {
                // Word viewer (learn): copies the document into the cache, converts it to HTML in
                // cache/word_preview and shows that page; a failure shows the error panel.
                com.ixsator.htmlviewer.WordViewerActivity activity = (com.ixsator.htmlviewer.WordViewerActivity) this.target;
                Uri uri = (Uri) this.second;
                String name = (String) this.first;
                activity.clearCacheFiles();
                if (name == null) {
                    // Without the original name the provider's display name is used as the title.
                    name = activity.resolveDisplayName(uri);
                    if (name == null) name = activity.fileName;
                    activity.runOnUiThread(new app.tasks.TaskRunner(24, activity, name));
                }
                java.io.File copy = activity.copyToCache(uri, name);
                if (copy == null) {
                    activity.showStatus(3);
                    return;
                }
                activity.cachedFile = copy;
                conversion.ConversionResult result = WordConverterHelper.convertFile(copy, name);
                if (result.code != 1) {
                    activity.showStatus(result.code);
                    return;
                }
                try {
                    java.io.File dir = new java.io.File(activity.getCacheDir(), "word_preview");
                    dir.mkdirs();
                    java.io.File page = new java.io.File(dir, "preview.html");
                    try (java.io.FileOutputStream out = new java.io.FileOutputStream(page)) {
                        out.write(result.html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                    activity.runOnUiThread(new app.tasks.TaskRunner(25, activity, page));
                } catch (java.io.IOException e) {
                    activity.showStatus(3);
                }
                return;
            }
            case 10:
            default: {
                PdfViewerActivity activity = (PdfViewerActivity) this.target;
                Uri destination = (Uri) this.first;
                @SuppressWarnings("unchecked")
                ArrayList<Integer> pages = (ArrayList<Integer>) this.second;
                try {
                    WordConverterHelper.extractPdfPages(activity, activity.pdfUri, destination, pages);
                    activity.runOnUiThread(new PdfActionTask(activity, 8));
                } catch (Exception e) {
                    activity.runOnUiThread(new PdfActionTask(activity, 9));
                }
                return;
            }
        }
    }
}
