/*
 * Static helpers for opening and showing files. A recent-files list is kept as a JSON array under
 * the recent_files_v1 preference; addToRecentFiles and removeRecentFile each rebuild it from
 * loadRecentFiles, write it back and notify RecentFilesWidgetProvider. Other helpers route a URI
 * to the PDF or Word activity or to a navigation destination, build VIEW intents, merge PDFs with
 * PDFBox, cut huge text down for display, and show share and pricing dialogs. TextMate themes and
 * grammars are registered once, behind the class lock and syntaxInitialized, before
 * applySyntaxHighlight sets an editor's language.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.RecentFilesWidgetProvider;
import com.ixsator.htmlviewer.WordViewerActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import io.github.rosemoe.sora.lang.EmptyLanguage;
import io.github.rosemoe.sora.langs.textmate.TextMateColorScheme;
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage;
import io.github.rosemoe.sora.langs.textmate.registry.FileProviderRegistry;
import io.github.rosemoe.sora.langs.textmate.registry.GrammarRegistry;
import io.github.rosemoe.sora.langs.textmate.registry.ThemeRegistry;
import io.github.rosemoe.sora.langs.textmate.registry.model.ThemeModel;
import io.github.rosemoe.sora.langs.textmate.registry.provider.AssetsFileResolver;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.tm4e.core.registry.IThemeSource;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CommonHelpers;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;
/* left out: the builder's AlertController.AlertParams and a string-concatenation helper, replaced by
   MaterialAlertDialogBuilder setters and plain concatenation
import dialog.AlertDialogParams;
import text.StringFormatter;
*/
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import mapping.ExtensionMapper;

public abstract class FileOpenUtils {
    // Set once the TextMate themes and grammars have been registered.
    public static boolean syntaxInitialized;

    /**
     * Puts the URI at the head of the recent-files list and drops any older entry with the same
     * URI string, so reopening a file moves it to the top instead of adding a duplicate. Nothing
     * is recorded in private mode, or for a null context, a null URI or an empty URI string. Write
     * or JSON errors are printed and swallowed, which leaves the stored list as it was.
     */
    public static void addToRecentFiles(Context context, Uri uri, String name) {
        if (context == null || uri == null || DocumentUtils.isPrivateMode(context)) {
            return;
        }
        String uriString = uri.toString();
        if (uriString.isEmpty()) {
            return;
        }
        // A blank name falls back to the text after the last '/' in the URI's last path segment,
        // so a segment of primary:Docs/a.html gives a.html. If the slash is the final character
        // the whole segment is kept, and with no segment at all the name is file.
        if (name == null || name.trim().isEmpty()) {
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment != null && !lastSegment.isEmpty()) {
                int slashIndex = lastSegment.lastIndexOf(47);
                name = (slashIndex < 0 || slashIndex >= lastSegment.length() - 1) ? lastSegment : lastSegment.substring(slashIndex + 1);
            } else {
                name = "file";
            }
        }
        try {
            ArrayList<RecentFileEntry> recentFiles = loadRecentFiles(context);
            JSONArray entries = new JSONArray();
            JSONObject newEntry = new JSONObject();
            newEntry.put("uri", uriString);
            newEntry.put("name", name);
            newEntry.put("ts", System.currentTimeMillis());
            entries.put(newEntry);
            for (RecentFileEntry recentFileEntry : recentFiles) {
                // The new entry counts toward the cap, so at most 100 entries are stored: the new
                // one plus the first 99 other entries, in their stored order.
                if (entries.length() < 100) {
                    if (!recentFileEntry.uri.equals(uriString)) {
                        JSONObject entry = new JSONObject();
                        entry.put("uri", recentFileEntry.uri);
                        entry.put("name", recentFileEntry.name);
                        entry.put("ts", recentFileEntry.timestamp);
                        entries.put(entry);
                    }
                } else {
                    break;
                }
            }
            // apply() stores the string asynchronously, and RecentFilesWidgetProvider is notified
            // of the change right after.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recent_files_v1", entries.toString()).apply();
            RecentFilesWidgetProvider.notifyWidgetDataChanged(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a TextMate theme through the registered file providers and registers it under
     * themeName. A failure is only logged, so that theme is simply absent afterwards.
     */
    public static void loadTheme(String themeName, String themePath) {
        try {
            ThemeRegistry.getInstance().loadTheme(new ThemeModel(IThemeSource.fromInputStream(FileProviderRegistry.getInstance().tryGetInputStream(themePath), themePath, null), themeName));
        } catch (Exception e) {
            Log.e("SyntaxHighlight", "Failed to load theme: ".concat(themeName), e);
        }
    }

    /**
     * Accepts strings that look like a typed URL: no inner whitespace, and either an http, https
     * or file scheme (any case) or a host that is localhost or a dotted name. The host is the text
     * before the first /, ? or #, minus a trailing :port. For example, example.com:8080/page gives
     * example.com and passes, while intranet and a..b fail.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            if (Character.isWhitespace(trimmed.charAt(i))) {
                return false;
            }
        }
        String lowerCase = trimmed.toLowerCase(Locale.ROOT);
        if (lowerCase.startsWith("http://") || lowerCase.startsWith("https://") || lowerCase.startsWith("file://")) {
            return true;
        }
        String host = lowerCase.split("[/?#]", 2)[0];
        int colonIndex = host.lastIndexOf(58);
        // The check colonIndex > 0 strips a port but leaves a host that starts with a colon as it
        // is.
        if (colonIndex > 0) {
            host = host.substring(0, colonIndex);
        }
        if (host.equals("localhost")) {
            return true;
        }
        return host.contains(".") && !host.startsWith(".") && !host.endsWith(".") && !host.contains("..");
    }

    /**
     * Appends every page of each source PDF, in list order, to one new document and saves it to
     * the destination URI. Before each source is read, a progress update is posted to the
     * handler's activity on the UI thread. Any failure, including an unreadable source or an
     * unwritable destination, reaches the caller as the original exception, rethrown unchecked by
     * sneakyThrow.
     */
    public static void mergePdfs(final Context context, final List<Uri> list, final Uri uri, final PdfResultHandler pdfResultHandler) {
        try {
            DocumentUtils.initPdfBox(context);
            ArrayList<PDDocument> openDocuments = new ArrayList<>();
            try {
                PDDocument merged = new PDDocument(DocumentUtils.createMemorySettings(context));
                openDocuments.add(merged);
                for (int i = 0; i < list.size(); i++) {
                    int size = list.size();
                    Activity activity = pdfResultHandler.viewer;
                    activity.runOnUiThread(new PdfProgressRunnable(i, activity, size, 1));
                    try (InputStream input = context.getContentResolver().openInputStream(list.get(i))) {
                        if (input == null) {
                            throw new Exception("Cannot read PDF #" + (i + 1));
                        }
                        PDDocument source = PDDocument.load(input, DocumentUtils.createMemorySettings(context));
                        // Sources stay open until after the save because the pages added to the
                        // merged document still draw on their data. All documents are closed
                        // together in the finally block.
                        openDocuments.add(source);
                        for (int page = 0; page < source.getNumberOfPages(); page++) {
                            merged.addPage(source.getPage(page));
                        }
                    }
                }
                try (OutputStream output = context.getContentResolver().openOutputStream(uri)) {
                    if (output == null) {
                        throw new Exception("Cannot write to destination");
                    }
                    merged.save(output);
                }
            } finally {
                // Close errors are ignored, so one failed close neither hides the real outcome nor
                // skips the remaining documents.
                for (PDDocument document : openDocuments) {
                    try {
                        document.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Does nothing unless the fragment is attached. File type 14 starts PdfViewerActivity and 15
     * starts WordViewerActivity with the URI. Any other type navigates to destinationId, passing
     * the URI string and the type name as arguments.
     */
    public static void openFileInViewer(Fragment viewer, Uri uri, int fileType, int destinationId, int expectedViewerType) {
        if (viewer.isAdded()) {
            if (fileType == 14) {
                startViewerIntent(viewer, new Intent(viewer.getContext(), PdfViewerActivity.class), uri);
                return;
            }
            if (fileType == 15) {
                startViewerIntent(viewer, new Intent(viewer.getContext(), WordViewerActivity.class), uri);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("from_file", uri.toString());
            bundle.putString("file_type", CommonHelpers.getFileTypeName(fileType));
            try {
                NavController navController = NavHostFragment.findNavController(viewer);
                // Navigation proceeds only when the current destination's id equals
                // expectedViewerType; with no current destination or any other one, the call is
                // dropped.
                if (navController.getCurrentDestination() == null || navController.getCurrentDestination().getId() != expectedViewerType) {
                    return;
                }
                navController.navigate(destinationId, bundle);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.e("FileOpenRouter", "Could not open the viewer", e);
            }
        }
    }

    /**
     * For http and https URLs, returns a VIEW intent on the URL as it is. For file URLs, returns a
     * content URI from this app's FileProvider (authority: package name plus .provider) with a
     * read grant. Any other scheme, no scheme, or empty input gives null.
     */
    public static Intent buildOpenIntent(Context context, String url) {
        String scheme;
        String mimeTypeFromExtension;
        if (context == null || url == null || url.isEmpty()) {
            return null;
        }
        Uri parsedUri = Uri.parse(url);
        if (parsedUri.getScheme() != null) {
            scheme = parsedUri.getScheme().toLowerCase(Locale.ROOT);
        } else {
            scheme = "";
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            return new Intent("android.intent.action.VIEW", parsedUri);
        }
        if (scheme.equals("file") && parsedUri.getPath() != null) {
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; that case returns null.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(parsedUri.getPath()));
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(parsedUri.getPath());
                if (fileExtensionFromUrl != null) {
                    mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl.toLowerCase(Locale.ROOT));
                } else {
                    mimeTypeFromExtension = null;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                // The MIME type comes from the lowercased extension, so a.PDF maps like a.pdf.
                // With no known type it falls back to text/html.
                if (mimeTypeFromExtension == null) {
                    mimeTypeFromExtension = "text/html";
                }
                intent.setDataAndType(contentUri, mimeTypeFromExtension);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Never returns null: a null context, a missing or empty preference, or unparsable JSON yields
     * an empty or partly filled list. Array items that are not objects, or that have an empty uri,
     * are skipped; a missing ts reads as 0 and a missing name as an empty string.
     */
    public static ArrayList<RecentFileEntry> loadRecentFiles(Context context) {
        ArrayList<RecentFileEntry> arrayList = new ArrayList<>();
        if (context == null) {
            return arrayList;
        }
        try {
            String string = PreferenceManager.getDefaultSharedPreferences(context).getString("recent_files_v1", null);
            if (string != null && !string.isEmpty()) {
                JSONArray entries = new JSONArray(string);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.optJSONObject(i);
                    if (entry != null) {
                        String entryUri = entry.optString("uri", "");
                        if (!entryUri.isEmpty()) {
                            arrayList.add(new RecentFileEntry(entry.optLong("ts", 0L), entryUri, entry.optString("name", "")));
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Rewrites the stored list without every entry whose URI equals str exactly. The list is
     * written and the widget notified even when nothing matched.
     */
    public static void removeRecentFile(Context context, String str) {
        if (context == null || str == null) {
            return;
        }
        try {
            ArrayList<RecentFileEntry> recentFiles = loadRecentFiles(context);
            JSONArray entries = new JSONArray();
            for (RecentFileEntry recentFileEntry : recentFiles) {
                if (!recentFileEntry.uri.equals(str)) {
                    JSONObject entry = new JSONObject();
                    entry.put("uri", recentFileEntry.uri);
                    entry.put("name", recentFileEntry.name);
                    entry.put("ts", recentFileEntry.timestamp);
                    entries.put(entry);
                }
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("recent_files_v1", entries.toString()).apply();
            RecentFilesWidgetProvider.notifyWidgetDataChanged(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the viewer with the URI and a read grant. If the system rejects that with a
     * SecurityException, it tries once more without the grant; if that also fails, it shows a
     * short message on the fragment's view when one exists.
     */
    public static void startViewerIntent(Fragment viewerHost, Intent intent, Uri uri) {
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            viewerHost.startActivity(intent);
        } catch (SecurityException ignored) {
            // Retry without the read-permission grant.
            intent.removeFlags(1);
            try {
                viewerHost.startActivity(intent);
            } catch (SecurityException ignored2) {
                View view = viewerHost.getView();
                if (view != null) {
                    DocumentUtils.showMessage(view, 2132017355, 0);
                }
            }
        }
    }

    /**
     * Returns the text unchanged when it has at most 300000 characters and no line longer than
     * 2000; null gives an empty string. Otherwise each line longer than 2000 keeps its first 2000
     * characters plus a note of how much was cut. Output stops after the line that takes it past
     * 300000 characters and ends with a shown-of-total lines summary.
     */
    public static String truncateForDisplay(Context context, String str) {
        String lineNote;
        String summary;
        String unit;
        if (str == null) {
            return "";
        }
        if (str.length() <= 300000) {
            boolean hasLongLine = false;
            int lineStart = 0;
            while (lineStart < str.length()) {
                int lineEnd = str.indexOf(10, lineStart);
                if (lineEnd < 0) {
                    lineEnd = str.length();
                }
                if (lineEnd - lineStart > 2000) {
                    hasLongLine = true;
                    break;
                }
                lineStart = lineEnd + 1;
            }
            if (!hasLongLine) {
                return str;
            }
        }
        // Lines are counted as newlines plus one, so text ending in a newline counts a final empty
        // line, which the loop below also emits.
        StringBuilder sb = new StringBuilder(Math.min(str.length(), 300000) + 256);
        int totalLines = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\n') {
                totalLines++;
            }
        }
        int start = 0;
        int shownLines = 0;
        // The loop runs while start <= length so that the empty line after a final newline is
        // still visited. It exits once a line reaches the end of the text.
        while (start <= str.length()) {
            int end = str.indexOf(10, start);
            if (end < 0) {
                end = str.length();
            }
            int lineLength = end - start;
            if (lineLength > 2000) {
                // Cut overly long lines and note how much was left out.
                sb.append(str, start, start + 2000);
                sb.append(' ');
                int remaining = lineLength - 2000;
                if (context == null) {
                    StringBuilder note = new StringBuilder("... [");
                    // From 10240 cut characters on, the note switches to whole kilobytes. A
                    // 5000-character line leaves 3000 characters; a 30000-character line leaves
                    // 28000, shown as 27 KB by integer division.
                    if (remaining >= 10240) {
                        note.append(remaining / 1024);
                        unit = " KB";
                    } else {
                        note.append(remaining);
                        unit = " characters";
                    }
                    note.append(unit);
                    note.append(" more on this line: see the Edit tab]");
                    lineNote = note.toString();
                } else {
                    // With a context, the same note comes from string resources, using a quantity
                    // string so the character count gets the right plural form.
                    lineNote = context.getString(2132017251, remaining >= 10240
                            ? context.getString(2132017253, Integer.valueOf(remaining / 1024))
                            : context.getResources().getQuantityString(2131886080, remaining, Integer.valueOf(remaining)));
                }
                sb.append(lineNote);
            } else {
                sb.append(str, start, end);
            }
            shownLines++;
            if (end >= str.length()) {
                break;
            }
            sb.append('\n');
            int next = end + 1;
            // The cap is checked after each whole line and its newline, so the output may pass
            // 300000 characters by up to one shortened line plus the summary.
            if (sb.length() > 300000) {
                sb.append('\n');
                if (context == null) {
                    summary = "[Showing " + shownLines + " of " + totalLines + " lines. The Edit tab has the whole file.]";
                } else {
                    summary = context.getString(2132017252, Integer.valueOf(shownLines), Integer.valueOf(totalLines));
                }
                sb.append(summary);
                break;
            } else {
                start = next;
            }
        }
        return sb.toString();
    }

    /**
     * Shows a list dialog, titled with str, that offers three actions. A tap is handled by
     * DialogActionListener of kind 2, which receives the activity, str and the WebView.
     */
    public static void showShareDialog(Activity activity, WebView webView, String str) {
        CharSequence[] charSequenceArr = {activity.getString(2132017473), activity.getString(2132017474), activity.getString(2132017476)};
        MaterialAlertDialogBuilder blockLayout = new MaterialAlertDialogBuilder(activity);
        /* left out: AlertController.AlertParams internals, replaced by setTitle and setItems
        AlertDialogParams alertDialogParams = (AlertDialogParams) blockLayout.params;
        alertDialogParams.title = str;
        */
        blockLayout.setTitle(str);
        DialogActionListener dialogActionListener = new DialogActionListener(activity, str, webView, 2);
        /*
        alertDialogParams.items = charSequenceArr;
        alertDialogParams.listener = dialogActionListener;
        */
        blockLayout.setItems(charSequenceArr, dialogActionListener);
        blockLayout.show();
    }

    /**
     * Reports whether the content resolver can open the URI for reading: true only when a non-null
     * stream comes back, and that stream is closed at once. Any exception, including a malformed
     * URI or a SecurityException, gives false; other throwables are rethrown after closing.
     */
    public static boolean isUriReadable(Context context, String uriString) {
        if (context == null || uriString == null) {
            return false;
        }
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(Uri.parse(uriString));
            boolean readable = stream != null;
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            return readable;
        } catch (Exception ignored) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored2) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }

    /**
     * Builds and shows the pricing dialog, and skips it when the activity is finishing or
     * destroyed. A PricingViewHolder gathers the dialog's views and is refreshed once before
     * showing. A ViewUpdateRunnable is scheduled on the main looper for 8000 ms later and kept as
     * the holder's callback.
     */
    public static void showInfoDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(2131558480, null);
        MaterialAlertDialogBuilder blockLayout = new MaterialAlertDialogBuilder(activity, 2132082993);
        blockLayout.setView(dialogView);
        AlertDialog dialog = blockLayout.create();
        BillingManager billingManager = BillingManager.getInstance(activity);
        MaterialButton primaryButton = (MaterialButton) dialogView.findViewById(2131362702);
        PricingViewHolder pricingViewHolder = new PricingViewHolder(activity, (TextView) dialogView.findViewById(2131362538), (TextView) dialogView.findViewById(2131362537), dialogView.findViewById(2131362539), (TextView) dialogView.findViewById(2131362536), (TextView) dialogView.findViewById(2131362772), dialogView.findViewById(2131362770), (TextView) dialogView.findViewById(2131362771), (TextView) dialogView.findViewById(2131361937), primaryButton, (TextView) dialogView.findViewById(2131362528));
        Handler handler = new Handler(Looper.getMainLooper());
        ViewUpdateRunnable viewUpdateRunnable = new ViewUpdateRunnable(pricingViewHolder, activity, handler, 0);
        pricingViewHolder.callback = viewUpdateRunnable;
        handler.postDelayed(viewUpdateRunnable, 8000L);
        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) dialogView.findViewById(2131362520);
        if (materialButtonToggleGroup != null) {
            // The plan toggle starts on one button when the billing manager's base plan is p1y,
            // and on the other button otherwise.
            materialButtonToggleGroup.check("p1y".equals(billingManager.basePlanId) ? 2131362521 : 2131362519);
            ThemeSwitchListener planSelectionListener = new ThemeSwitchListener(billingManager, pricingViewHolder);
            materialButtonToggleGroup.addOnButtonCheckedListener(planSelectionListener);
        }
        TaggedValue taggedValue = new TaggedValue(1, pricingViewHolder);
        CopyOnWriteArrayList listeners = billingManager.purchaseListeners;
        // The entry is added only if the list does not already contain an equal one. The dismiss
        // listener gets this same entry, the billing manager and the handler.
        if (!listeners.contains(taggedValue)) {
            listeners.add(taggedValue);
        }
        dialog.setOnDismissListener(new DialogDismissListener(billingManager, taggedValue, handler));
        // The subscribe listener holds the primary button, the billing manager, the activity and
        // the dialog, and is stored on the holder.
        pricingViewHolder.editor = new SubscribeClickListener(primaryButton, billingManager, activity, dialog);
        MaterialButton materialButton = (MaterialButton) dialogView.findViewById(2131362699);
        if (materialButton != null) {
            materialButton.setOnClickListener(new DismissClickListener(dialog, 10));
        }
        pricingViewHolder.updateViews();
        dialog.show();
    }

    /**
     * Applies a TextMate color scheme to the editor and, where the type maps to a grammar, a
     * TextMate language. Does nothing for a null editor.
     */
    public static void applySyntaxHighlight(Context context, CodeEditor codeEditor, int fileType, int textLength) {
        String scopeName;
        if (codeEditor == null) {
            return;
        }
        // The asset resolver, both themes and the grammar list are registered under the class
        // lock, so concurrent first calls do not register twice. syntaxInitialized is set only
        // after everything loads, so a failed setup is logged and tried again on the next call.
        synchronized (FileOpenUtils.class) {
            if (!syntaxInitialized) {
                try {
                    FileProviderRegistry.getInstance().addFileProvider(new AssetsFileResolver(context.getApplicationContext().getAssets()));
                    loadTheme("light", "textmate/themes/light.json");
                    loadTheme("dark", "textmate/themes/dark.json");
                    ThemeRegistry.getInstance().setTheme((context.getResources().getConfiguration().uiMode & 48) == 32 ? "dark" : "light");
                    GrammarRegistry.getInstance().loadGrammars("textmate/languages.json");
                    syntaxInitialized = true;
                    Log.d("SyntaxHighlight", "TextMate initialized successfully");
                } catch (Throwable th) {
                    Log.e("SyntaxHighlight", "Failed to initialize TextMate", th);
                }
            }
        }
        if (syntaxInitialized) {
            try {
                // The theme is chosen again on every call from the current night-mode bits of
                // uiMode, so a day/night change shows up the next time a file is highlighted.
                ThemeRegistry.getInstance().setTheme((context.getResources().getConfiguration().uiMode & 48) == 32 ? "dark" : "light");
                codeEditor.setColorScheme(TextMateColorScheme.create(ThemeRegistry.getInstance()));
                // ExtensionMapper.ordinal turns the file type into the index switched on here.
                // Indexes with no case get no scope, which leaves the editor's current language in
                // place.
                switch (ExtensionMapper.ordinal(fileType)) {
                    case 0:
                    case 1:
                        scopeName = "text.html.basic";
                        break;
                    case 3:
                        scopeName = "source.css";
                        break;
                    case 4:
                        scopeName = "source.js";
                        break;
                    case 5:
                        scopeName = "source.json";
                        break;
                    case 6:
                    case 8:
                        scopeName = "text.xml";
                        break;
                    case 7:
                        scopeName = "text.html.markdown";
                        break;
                    case 10:
                        scopeName = "source.yaml";
                        break;
                    default:
                        scopeName = null;
                        break;
                }
                // Very large texts get no highlighting.
                if (textLength > 300000) {
                    codeEditor.setEditorLanguage(new EmptyLanguage());
                } else if (scopeName != null) {
                    codeEditor.setEditorLanguage(TextMateLanguage.create(scopeName, true));
                }
            } catch (Throwable th2) {
                String typeName;
                // The log names the type by switching on fileType itself, from 1 as HTML through
                // 16 as UNKNOWN.
                switch (fileType) {
                    case 1:
                        typeName = "HTML";
                        break;
                    case 2:
                        typeName = "MHTML";
                        break;
                    case 3:
                        typeName = "EML";
                        break;
                    case 4:
                        typeName = "CSS";
                        break;
                    case 5:
                        typeName = "JS";
                        break;
                    case 6:
                        typeName = "JSON";
                        break;
                    case 7:
                        typeName = "XML";
                        break;
                    case 8:
                        typeName = "MARKDOWN";
                        break;
                    case 9:
                        typeName = "SVG";
                        break;
                    case 10:
                        typeName = "CSV";
                        break;
                    case 11:
                        typeName = "YAML";
                        break;
                    case 12:
                        typeName = "PLAIN_TEXT";
                        break;
                    case 13:
                        typeName = "IMAGE";
                        break;
                    case 14:
                        typeName = "PDF";
                        break;
                    case 15:
                        typeName = "WORD";
                        break;
                    case 16:
                        typeName = "UNKNOWN";
                        break;
                    default:
                        typeName = "null";
                        break;
                }
                Log.e("SyntaxHighlight", "Failed to apply language for: ".concat(typeName), th2);
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked exception at the call site and the cast is erased at run
        // time, so the original throwable propagates as it is. The RuntimeException return type
        // only lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }
}
