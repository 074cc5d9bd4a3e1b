/*
 * Does background work that turns a content URI into something the file screen can open, then
 * posts the result to the UI thread. The two constructors differ only in argument order. The one
 * with the MIME type before the context sets mode 0: there the mimeType field is read as a title,
 * the format is detected, and recognised files are added to recent files. The other sets mode 1,
 * which copies the content into the app cache under a cleaned name, adds an extension when the
 * name gives no format, and hands both URIs to FileOpenErrorRunnable. Both branches skip the UI
 * step once the fragment has no activity or is no longer added.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.ixsator.htmlviewer.FirstFragment;

import java.io.File;

import mapping.ExtensionMapper;

public final class FileOpenTask implements Runnable {
    public final int mode;

    public final FirstFragment fragment;
    public final Context context;
    public final android.net.Uri uri;
    public final String mimeType;

    public FileOpenTask(FirstFragment fragment, Context context, Uri uri, String mimeType) {
        this.mode = 1;
        this.fragment = fragment;
        this.context = context;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public FileOpenTask(FirstFragment fragment, String mimeType, Context context, Uri uri) {
        this.mode = 0;
        this.fragment = fragment;
        this.mimeType = mimeType;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
            String serverTitle = mimeType;
            Context app = context;
            Uri fileUri = uri;
            String displayName = (serverTitle == null || serverTitle.trim().isEmpty())
                    ? FirstFragment.getDisplayName(app, fileUri)
                    : serverTitle;
            if (displayName.trim().isEmpty()) {
                displayName = fileUri.getLastPathSegment();
            }

            // Format 16 is treated below as unrecognised. A name that maps to it sends detection
            // to detectFileType with the URI, and any other name uses getFormatForUri.
            boolean isDocxHeuristic = WordConverterHelper.getFormatForFileName(displayName) == 16;
            int fmt = isDocxHeuristic
                    ? FirstFragment.detectFileType(app, fileUri)
                    : WordConverterHelper.getFormatForUri(app, fileUri);
            // Only formats other than 0 and 16 count as recognised and reach recent files. The
            // flag, the format and the heuristic result all go on to FileOpenedRunnable.
            boolean isRecognised = fmt != 0 && fmt != 16;
            if (isRecognised) {
                FileOpenUtils.addToRecentFiles(app, fileUri, displayName);
            }

            final FirstFragment f = fragment;
            final Activity act = f.getActivity();
            // Posting is skipped when the fragment has lost its activity or been removed while
            // this ran.
            if (act != null && f.isAdded()) {
                final FileOpenedRunnable ui = new FileOpenedRunnable(f, isRecognised, fmt, displayName, fileUri, isDocxHeuristic);
                act.runOnUiThread(ui);
            }
            return;
        }
        default: {
            String mime = mimeType;
            Context app = context;
            Uri fileUri = uri;
            String displayName = FirstFragment.getDisplayName(app, fileUri);
            int format = WordConverterHelper.getFormatForUri(app, fileUri);
            Uri returnUri = null;
            // Formats 14 and 15 skip the copy entirely, and returnUri then stays null because the
            // fallback below sits inside this block.
            if (format != 14 && format != 15) {
                if (app != null) {
                    try {
                        File cacheDir = new File(app.getCacheDir(), "opened_files");
                        // If the cache folder can neither be found nor made, nothing is copied and
                        // the original URI is used.
                        if (cacheDir.exists() || cacheDir.mkdirs()) {
                            // A display name that equals the last path segment and has no dot
                            // counts as no real name. For example, segment 42 with name 42 becomes
                            // opened_file.
                            String safeName = displayName.equals(fileUri.getLastPathSegment()) && !displayName.contains(".")
                                    ? null
                                    : displayName;
                            if (safeName != null) safeName = safeName.substring(safeName.lastIndexOf('/') + 1);
                            if (safeName == null || safeName.trim().isEmpty()
                                    || safeName.equals(".") || safeName.equals("..")) safeName = "opened_file";

                            // A later open with the same name overwrites this copy, because
                            // FileOutputStream truncates the existing file.
                            File localFile = new File(cacheDir, safeName);

                            boolean copied = false;
                            // If openInputStream returns null, nothing is read and copied stays
                            // false.
                            try (java.io.InputStream is = app.getContentResolver().openInputStream(fileUri);
                                 java.io.FileOutputStream out = new java.io.FileOutputStream(localFile)) {
                                java.io.InputStream stream = is;
                                if (stream != null) {
                                    byte[] buffer = new byte[8192];
                                    int length;
                                    while ((length = stream.read(buffer)) != -1) {
                                        out.write(buffer, 0, length);
                                    }
                                    copied = true;
                                }
                            }

                            // Without a readable source the original URI is kept
                            if (copied) {
                                // Only a name that maps to format 16 gets an extension. The MIME
                                // type is tried first, and results 16, 12 or 13 go on to byte
                                // sniffing.
                                if (WordConverterHelper.getFormatForFileName(safeName) == 16) {
                                    int detected = WordConverterHelper.getFormatForMimeType(mime);
                                    // Type still unclear: sniff the first bytes of the copy
                                    if (detected == 16 || detected == 12 || detected == 13) {
                                        int sniffed = 16;
                                        try {
                                            int result;
                                            try (java.io.InputStream is = new java.io.FileInputStream(localFile)) {
                                                byte[] buf = new byte[8192];
                                                int total = 0, r;
                                                // Reads at most 8192 bytes and loops because a
                                                // single read may return fewer. An empty copy yields
                                                // 12, and a read error leaves 16.
                                                while (total < buf.length && (r = is.read(buf, total, buf.length - total)) != -1)
                                                    total += r;
                                                result = total != 0
                                                        ? WordConverterHelper.detectFormatFromBytes(total, buf)
                                                        : 12;
                                            }
                                            sniffed = result;
                                        } catch (Exception e) {
                                            // Unreadable copy: keep the default format
                                        }
                                        detected = sniffed;
                                    }
                                    String ext;
                                    // ExtensionMapper.ordinal picks the case. Ordinal 12 and any
                                    // unlisted value add no extension, so the name stays as it is.
                                    switch (ExtensionMapper.ordinal(detected)) {
                                        case 0:  ext = ".html";  break;
                                        case 1:  ext = ".mhtml"; break;
                                        case 2:  ext = ".eml";   break;
                                        case 3:  ext = ".css";  break;
                                        case 4:  ext = ".js";   break;
                                        case 5:  ext = ".json"; break;
                                        case 6:  ext = ".xml";  break;
                                        case 7:  ext = ".md";   break;
                                        case 8:  ext = ".svg";  break;
                                        case 9:  ext = ".csv";  break;
                                        case 10: ext = ".yml";  break;
                                        case 11: ext = ".txt";  break;
                                        case 13: ext = ".pdf";  break;
                                        default: ext = null; break;
                                    }
                                    if (ext != null) {
                                        File newFile = new File(cacheDir, safeName + ext);
                                        // If the rename fails, the copy keeps its plain name and
                                        // is still returned.
                                        if (localFile.renameTo(newFile)) {
                                            localFile = newFile;
                                        }
                                    }
                                }
                                // The cache copy's file URI replaces the content URI only when the
                                // copy succeeded.
                                returnUri = android.net.Uri.fromFile(localFile);
                            }
                        }
                    } catch (Exception e) {
                        // A failure here only logs; the original URI is then used as the fallback.
                        e.printStackTrace();
                    }
                }

                // Fallback to original URI if copy or conversion failed
                if (returnUri == null) {
                    returnUri = uri;
                }
            }
            // Recent files record the original URI, never the cache copy, and they do so for every
            // format, including 14 and 15.
            FileOpenUtils.addToRecentFiles(context, uri, displayName);

            final FirstFragment hostFragment = fragment;
            final Activity hostActivity = hostFragment.getActivity();
            if (hostActivity != null && hostFragment.isAdded()) {
                // FileOpenErrorRunnable gets the format, the original URI and returnUri, which is
                // null for formats 14 and 15.
                hostActivity.runOnUiThread(new FileOpenErrorRunnable(hostFragment, format, uri, returnUri));
            }
            return;
        }
        }
    }
}
