/*
 * Static helpers for a document viewer: drawing small stroke icons onto bitmaps, finding and
 * decoding the HTML part of an MHTML stream, cropping and rotating PDF pages with PDFBox and
 * saving them to a content URI, zipping a directory tree, building Snackbars against a suitable
 * container, and setting up a code editor. The MHTML path starts in readMhtmlHtml, which reads
 * headers with readMimeHeaders and then walks the parts with readMimePart; each part ends at a
 * line that isBoundaryLine accepts. The PDF path needs initPdfBox to run before any document is
 * loaded, which processPdfFile ensures, and then applies cropPage to the chosen pages. The only
 * shared state is the resourceLoaded flag, which guards the one-time PDFBox initialization.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.snackbar.Snackbar;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.component.EditorTextActionWindow;

import app.io.InputStreamPart;
import androidx.preference.PreferenceManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import app.util.CommonHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class DocumentUtils {
    /**
     * Set once the PDFBox resources are initialized. It is volatile so the unlocked first check in
     * initPdfBox sees a write that another thread made under the lock.
     */
    public static volatile boolean resourceLoaded;

    /**
     * Shared black, anti-aliased stroke paint with round caps and joins, so every icon stroke has
     * rounded ends; callers pass a width already scaled to the bitmap size.
     */
    public static Paint createStrokePaint(float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    // Check mark icon
    public static Bitmap createCheckIcon() {
        // Coordinates are fractions of the 240-pixel side. The stroke is 240 * 0.11 = 26.4 px, and
        // the tick starts at (43.2, 132), dips to (100.8, 187.2) and rises to (196.8, 60).
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = createStrokePaint(240 * 0.11f);
        Path path = new Path();
        path.moveTo(240 * 0.18f, 240 * 0.55f);
        path.lineTo(240 * 0.42f, 240 * 0.78f);
        path.lineTo(240 * 0.82f, 240 * 0.25f);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    // Circle outline icon
    public static Bitmap createCircleIcon() {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float strokeWidth = 240 * 0.09f;
        Paint paint = createStrokePaint(strokeWidth);
        float center = 240 / 2f;
        // The radius is reduced by the whole stroke width, not half of it. With center 120 and
        // stroke 21.6 the radius is 98.4, so the stroke's outer edge sits at 109.2 and leaves a
        // margin inside the bitmap.
        canvas.drawCircle(center, center, center - strokeWidth, paint);
        return bitmap;
    }

    // Close X cross icon
    public static Bitmap createCloseIcon() {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = createStrokePaint(240 * 0.11f);
        // Both diagonals span 52.8 to 187.2 on each axis, which is 22% to 78% of the side.
        float left = 240 * 0.22f;
        float top = 240 * 0.22f;
        float right = 240 * 0.78f;
        float bottom = 240 * 0.78f;
        canvas.drawLine(left, top, right, bottom, paint);
        canvas.drawLine(right, top, left, bottom, paint);
        return bitmap;
    }

    /**
     * A null snackbar or child is ignored; otherwise the snackbar is handed to a listener on the
     * child's attach state.
     */
    public static void attachSnackbar(Snackbar snackbar, View child) {
        if (snackbar == null || child == null) return;
        child.addOnAttachStateChangeListener(new AttachStateListener(snackbar));
    }

    /**
     * Double-checked locking. The outer check avoids the lock once loading is done, and the inner
     * check stops two threads that both saw false from initializing twice. The application context
     * is used rather than the given one.
     */
    public static void initPdfBox(Context context) {
        if (!resourceLoaded) {
            synchronized (DocumentUtils.class) {
                if (!resourceLoaded) {
                    PDFBoxResourceLoader.init(context.getApplicationContext());
                    resourceLoaded = true;
                }
            }
        }
    }

/**
 * Treats text as too long for word wrap when it exceeds one million characters, or when any run of
 * characters between newlines exceeds 10,000; null counts as not long. The scan stops at the first
 * overlong line, so a 12,000-character first line returns true after 10,001 characters.
 */
public static boolean isLongText(CharSequence text) {
    if (text == null) return false;
    int length = text.length();
    if (length > 1000000) return true;

    int lineLength = 0;
    for (int i = 0; i < length; i++) {
        char c = text.charAt(i);
        if (c == '\n') {
            lineLength = 0;
        } else {
            lineLength++;
            if (lineLength > 10000) return true;
        }
    }
    return false;
}

// Extracts the HTML document from a MIME (MHTML) stream.
public static String readMhtmlHtml(FileInputStream input) throws IOException {
    // ISO-8859-1 maps each byte to one char, so readMimePart can turn the lines back into the
    // exact original bytes. The real charset is applied only after transfer decoding.
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.ISO_8859_1), 65536);
    // Passing true skips blank lines before the outer headers. Null here means the stream held no
    // header line at all.
    LinkedHashMap<String, String> outerHeaders = readMimeHeaders(reader, true);
    if (outerHeaders == null) return null;

    String contentType = outerHeaders.get("content-type");
    String mimeType = MimeUtils.getMimeType(contentType);
    if (mimeType == null) return null;

    // A message that is not multipart is accepted only when it is text/html itself. Its body runs
    // to end of stream because no boundary marker is passed.
    if (!mimeType.startsWith("multipart/")) {
        if (mimeType.equals("text/html")) {
            byte[] bodyBytes = readMimePart(reader, null, true).data;
            String transferEncoding = outerHeaders.get("content-transfer-encoding");
            return bodyBytes == null ? null
                    : MimeUtils.decodeText(
                        MimeUtils.decodeTransferEncoding(transferEncoding, bodyBytes),
                        MimeUtils.getHeaderParam(contentType, "charset"),
                        true
                    );
        }
        return null;
    }

    String boundary = MimeUtils.getHeaderParam(contentType, "boundary");
    if (boundary == null || boundary.isEmpty()) return null;

    // The optional start parameter names the root part. It is compared, ignoring case, with each
    // part's content-id after both pass through stripAngleBrackets.
    String startId = MimeUtils.stripAngleBrackets(MimeUtils.getHeaderParam(contentType, "start"));
    String boundaryMarker = "--" + boundary;

    // Skips the preamble up to the first boundary line; a stream with no boundary line yields
    // null.
    String line;
    do line = reader.readLine();
    while (line != null && !isBoundaryLine(line, boundaryMarker));
    if (line == null) return null;

    // Holds the most recently decoded HTML part. It is returned when no part matches the start id
    // before the closing boundary or the end of the stream.
    String fallbackHtml = null;
    while (true) {
        LinkedHashMap<String, String> partHeaders = readMimeHeaders(reader, false);
        // Null only when the stream ends before any header line, so whatever HTML was found so far
        // is returned.
        if (partHeaders == null) return fallbackHtml;

        String partContentType = partHeaders.get("content-type");
        String partMimeType = MimeUtils.getMimeType(partContentType);
        boolean isHtml = "text/html".equals(partMimeType);

        // With no start parameter every part matches, so the first HTML part is returned.
        boolean idMatches = (startId == null)
                || startId.equalsIgnoreCase(MimeUtils.stripAngleBrackets(partHeaders.get("content-id")));

        // A non-matching HTML part is decoded only while nothing has been found yet; later ones
        // fall through and are skipped. For example, with start <a> and HTML parts with ids b then
        // a, b is decoded as the fallback, then a is decoded and returned.
        if (isHtml && (idMatches || fallbackHtml == null)) {
            // Decode this part if it is the start part or no HTML has been found yet.
            InputStreamPart partData = readMimePart(reader, boundaryMarker, true);
            byte[] htmlBytes = partData.data;
            String transferEncoding = partHeaders.get("content-transfer-encoding");
            
            fallbackHtml = htmlBytes == null ? null
                    : MimeUtils.decodeText(
                        MimeUtils.decodeTransferEncoding(transferEncoding, htmlBytes),
                        MimeUtils.getHeaderParam(partContentType, "charset"),
                        true
                    );

            // Stop at the start part or at the closing boundary.
            if (idMatches || partData.last) return fallbackHtml;
            // readMimePart has already consumed the boundary line that ends this part, so the next
            // pass begins at the next part's headers.
            continue;
        }
        // Skip this part and move to the next boundary.
        if (readMimePart(reader, boundaryMarker, false).last) return fallbackHtml;
    }
}

/**
 * Accepts the marker followed by nothing, by "--", or by whitespace only. For marker "--b", the
 * lines "--b", "--b--" and "--b  " match but "--bx" does not. A null marker never matches, which
 * lets readMimePart read to end of stream.
 */
public static boolean isBoundaryLine(String line, String boundaryMarker) {
    if (boundaryMarker == null || !line.startsWith(boundaryMarker)) return false;
    String suffix = line.substring(boundaryMarker.length());
    if (suffix.startsWith("--")) suffix = suffix.substring(2);
    return suffix.trim().isEmpty();
}

/**
 * Parses header lines up to the first blank line into a map keyed by the lower-cased name, kept in
 * file order. A repeated name keeps only its last value.
 */
public static LinkedHashMap<String, String> readMimeHeaders(BufferedReader reader, boolean requireNonBlank) throws IOException {
    LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    String line, currentKey = null;
    boolean foundNonBlank = false;

    while ((line = reader.readLine()) != null) {
        if (line.isEmpty()) {
            // With requireNonBlank, blank lines before any header are skipped instead of ending
            // the block.
            if (foundNonBlank || !requireNonBlank) return headers;
            continue;
        }
        foundNonBlank = true;

        // Handle multi-line headers (using a space or tab at the start)
        if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && currentKey != null) {
            // Continuation text is appended as read, leading whitespace included, to the value of
            // the last header.
            headers.put(currentKey, headers.get(currentKey) + line);
            continue;
        }

        int colon = line.indexOf(':');
        // colon > 0 rejects lines that start with a colon as well as lines that have none.
        if (colon > 0) {
            currentKey = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            headers.put(currentKey, line.substring(colon + 1).trim());
        } // Non-header lines without a colon are ignored.
    }
    // At end of stream the result is null only if no non-blank line was seen; otherwise the
    // partial map is returned.
    return foundNonBlank ? headers : null;
}

/**
 * Reads lines up to the next boundary line or the end of the stream, which also counts as last. It
 * returns the body bytes (null when not captured) and whether the closing "--" boundary was
 * reached. Lines are rejoined with '\n', so original CRLF endings and the newline before the
 * boundary are not kept.
 */
public static InputStreamPart readMimePart(BufferedReader reader, String boundaryMarker, boolean captureBody) throws IOException {
    ByteArrayOutputStream out = captureBody ? new ByteArrayOutputStream() : null;
    boolean isFirstLine = true;

    while (true) {
        String line = reader.readLine();
        if (line == null) return new InputStreamPart(out != null ? out.toByteArray() : null, true);
        
        if (isBoundaryLine(line, boundaryMarker)) {
            // End of the part reached, check if it's the final boundary ("--").
            return new InputStreamPart(out != null ? out.toByteArray() : null, line.startsWith(boundaryMarker + "--"));
        }

        // Only collect data if we are capturing the body and under the size limit.
        if (out != null && out.size() < 8 * 1024 * 1024) {
            // '\n' goes only between lines. The size check runs before each line, so the body can
            // pass 8 MiB by up to one line; later lines are dropped but still read so the boundary
            // is found.
            if (!isFirstLine) out.write('\n');
            byte[] lineBytes = line.getBytes(StandardCharsets.ISO_8859_1);
            out.write(lineBytes, 0, lineBytes.length);
        }
        isFirstLine = false;
    }
}

    /**
     * First rotates by rotationDelta, normalized into 0..359, so 270 + 180 becomes 90 and -90
     * becomes 270. Then it crops to the fraction rectangle, where left and right scale the
     * displayed width. The vertical fractions are mirrored: top 0.8 and bottom 0.1 on a 100-high
     * page keep y 20 to 90.
     */
    public static void cropPage(PDPage page, int rotationDelta, float left, float bottom, float right, float top) {
        if (rotationDelta != 0) {
            int rotation = page.getRotation() + rotationDelta;
            rotation = ((rotation % 360) + 360) % 360;
            page.setRotation(rotation);
        }

        // A rectangle within 0.001 of every edge leaves the boxes alone, so a rotation-only call
        // never rewrites them.
        if (left <= 0.001f && bottom <= 0.001f && right >= 0.999f && top >= 0.999f) {
            return;
        }

        // Falls back to the media box when no crop box is returned.
        PDRectangle box = page.getCropBox();
        if (box == null) {
            box = page.getMediaBox();
        }

        float width = box.getWidth();
        float height = box.getHeight();

        // Normalized again because, when rotationDelta is 0, the page's stored rotation is used as
        // it is.
        int rotation = page.getRotation();
        rotation = rotation % 360;
        if (rotation < 0) rotation += 360;

        float targetWidth = width, targetHeight = height;
        // At 90 or 270 degrees the displayed page has width and height swapped, so the fractions
        // are scaled by the swapped sizes.
        if (rotation == 90 || rotation == 270) {
            targetWidth = height;
            targetHeight = width;
        }

        float physicalLeft = left * targetWidth;
        float physicalRight = right * targetWidth;
        float physicalBottom = (1.0f - top) * targetHeight;
        float physicalTop = (1.0f - bottom) * targetHeight;

        float minX, minY, maxX, maxY;
        // Maps the rectangle from displayed orientation back to unrotated box coordinates. At 90
        // degrees on a 600x800 box, with left 0.25, right 0.75, bottom 0 and top 1: physicalLeft
        // is 200, physicalRight 600, physicalBottom 0 and physicalTop 600. That gives x 0..600 and
        // y 200..600.
        switch (rotation) {
            case 90:
                minX = width - physicalTop;
                maxX = width - physicalBottom;
                minY = physicalLeft;
                maxY = physicalRight;
                break;
            case 180:
                minX = width - physicalRight;
                maxX = width - physicalLeft;
                minY = height - physicalTop;
                maxY = height - physicalBottom;
                break;
            case 270:
                minX = physicalBottom;
                maxX = physicalTop;
                minY = height - physicalRight;
                maxY = height - physicalLeft;
                break;
            default:
                minX = physicalLeft;
                maxX = physicalRight;
                minY = physicalBottom;
                maxY = physicalTop;
                break;
        }

        float newWidth = maxX - minX;
        float newHeight = maxY - minY;

        // A result under one point in either dimension, including an inverted range with a
        // negative size, leaves the boxes unchanged; any rotation already applied stays.
        if (newWidth < 1f || newHeight < 1f) {
            return;
        }

        // Offsets are added to the box's lower-left corner, not to the page origin, so boxes that
        // do not start at zero are handled.
        PDRectangle newBox = new PDRectangle(
            box.getLowerLeftX() + minX,
            box.getLowerLeftY() + minY,
            newWidth,
            newHeight
        );

        // Both the crop box and the media box are replaced by the new rectangle.
        page.setCropBox(newBox);
        page.setMediaBox(newBox);
    }

    /**
     * Loads the source PDF through the content resolver and crops either the page at zero-based
     * pageIndex or, when pageIndex is -1, every page. The whole document is saved to destUri only
     * after all pages are processed. A null stream from either URI throws. The nested
     * try-with-resources closes the output, the document and the input in that order.
     */
    public static void processPdfFile(Context context, Uri srcUri, Uri destUri, int pageIndex, int rotationDelta, float left, float bottom, float right, float top) throws Exception {
        initPdfBox(context);
        
        try (InputStream in = context.getContentResolver().openInputStream(srcUri)) {
            if (in == null) throw new Exception("Cannot read source PDF");
            
            try (PDDocument doc = PDDocument.load(in, createMemorySettings(context))) {
                if (pageIndex == -1) {
                    for (PDPage page : doc.getPages()) {
                        cropPage(page, rotationDelta, left, bottom, right, top);
                    }
                } else {
                    PDPage page = doc.getPage(pageIndex);
                    cropPage(page, rotationDelta, left, bottom, right, top);
                }
                
                try (OutputStream out = context.getContentResolver().openOutputStream(destUri)) {
                    if (out == null) throw new Exception("Cannot write to destination");
                    doc.save(out);
                }
            }
        }
    }

    /**
     * Entries are named relative to sourceDir, which gets no entry of its own; the file stream is
     * closed together with the zip stream.
     */
    public static void zipDirectory(File sourceDir, File zipFile) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zipOut = new ZipOutputStream(fos)) {
            addFilesToZip(sourceDir, sourceDir, zipOut);
        }
    }

    /**
     * Recursively adds every file under sourceDir, naming each entry by its path relative to
     * rootDir.
     */
    public static void addFilesToZip(File rootDir, File sourceDir, ZipOutputStream zipOut) throws IOException {
        File[] files = sourceDir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, and such a source adds
        // nothing.
        if (files == null) return;
        for (File file : files) {
            // Strips the root path and its separator, then switches to forward slashes for entry
            // names; root /a/b and file /a/b/c/d.txt give c/d.txt.
            String relativePath = file.getAbsolutePath().substring(rootDir.getAbsolutePath().length() + 1).replace("\\", "/");
            if (file.isDirectory()) {
                // Each directory gets an empty entry ending in '/' before its contents are added,
                // so empty directories are kept.
                zipOut.putNextEntry(new ZipEntry(CommonHelpers.concat2(relativePath, "/")));
                zipOut.closeEntry();
                addFilesToZip(rootDir, file, zipOut);
            } else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    zipOut.putNextEntry(new ZipEntry(relativePath));
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1 KB chunks until read returns -1.
                    while ((length = fis.read(buffer)) >= 0) {
                        zipOut.write(buffer, 0, length);
                    }
                    zipOut.closeEntry();
                }
            }
        }
    }

    /**
     * PDFBox keeps up to 16 MiB in memory and puts the rest in temporary files under the app cache
     * directory.
     */
    public static MemoryUsageSetting createMemorySettings(Context context) {
        return MemoryUsageSetting.setupMixed(16 * 1024 * 1024L).setTempDir(context.getCacheDir());
    }

    /**
     * A null anchor shows nothing; resId is resolved with the anchor's context.
     */
    public static void showMessage(View anchor, int resId, int duration) {
        if (anchor == null) return;
        showMessageText(anchor, anchor.getContext().getString(resId), duration);
    }

    /**
     * createSnackbar may return null, which showSnackbar ignores.
     */
    public static void showMessageText(View anchor, CharSequence text, int duration) {
        Snackbar snackbar = createSnackbar(anchor, text, duration);
        showSnackbar(snackbar);
    }

    /**
     * Walks up from the anchor to choose a parent. A CoordinatorLayout, or the FrameLayout with id
     * android.R.id.content, ends the walk at once. Otherwise the outermost other FrameLayout seen
     * is kept, skipping FragmentContainerView.
     */
    public static Snackbar createSnackbar(View anchor, CharSequence text, int duration) {
        ViewGroup container = null;

        if (anchor != null) {
            View candidate = anchor;
            while (candidate != null) {
                if (candidate instanceof CoordinatorLayout) {
                    container = (ViewGroup) candidate;
                    break;
                }
                if (candidate instanceof FrameLayout) {
                    if (candidate.getId() == android.R.id.content) {
                        container = (ViewGroup) candidate;
                        break;
                    }

                    if (!(candidate instanceof FragmentContainerView)) {
                        container = (ViewGroup) candidate;
                    }
                }
                ViewParent parent = candidate.getParent();
                candidate = (parent instanceof View) ? (View) parent : null;
            }

            // If no container was found or it is detached, unwraps ContextWrappers to reach the
            // Activity and uses its attached content view. This happens only while the activity is
            // neither finishing nor destroyed; otherwise the container is null.
            if (container == null || !container.isAttachedToWindow()) {
                Context context = anchor.getContext();
                Activity activity = null;
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    View content = activity.findViewById(android.R.id.content);
                    container = (content instanceof ViewGroup && content.isAttachedToWindow())
                            ? (ViewGroup) content
                            : null;
                } else {
                    container = null;
                }
            }
        }

        // Any exception from Snackbar.make is swallowed and gives null.
        if (container != null) {
            try {
                return Snackbar.make(container, text, duration);
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Exceptions from show are printed, not rethrown.
     */
    public static void showSnackbar(Snackbar snackbar) {
        if (snackbar == null) return;
        try {
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * A null context or a missing private_mode preference gives false.
 */
public static boolean isPrivateMode(Context context) {
    return context != null && PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("private_mode", false);
}

    /**
     * Applies a monospace typeface, size 14, line spacing with extra 2 and multiplier 1.15, pinned
     * line numbers and scroll bars. It then replaces the editor's EditorTextActionWindow component
     * with a SafeEditorTextActionWindow.
     */
    public static void configureEditor(CodeEditor editor, boolean isWordwrap) {
        if (editor == null) return;
        Typeface mono = Typeface.MONOSPACE;
        editor.setTypefaceText(mono);
        editor.setTypefaceLineNumber(mono);
        editor.setTextSize(14f);
        editor.setLineSpacing(2f, 1.15f);
        editor.setWordwrap(isWordwrap);
        editor.setHighlightCurrentLine(true);
        editor.setPinLineNumber(true);
        editor.setDividerWidth(1f);
        editor.setLineNumberMarginLeft(12f);
        editor.setScrollBarEnabled(true);
        
        editor.replaceComponent(EditorTextActionWindow.class, new SafeEditorTextActionWindow(editor));
    }

    /**
     * Wraps only when wrapping is requested and the content is not long. It returns true when
     * wrapping was requested but turned off for long text; wrap requested with a 20,000-character
     * line leaves wrapping off and returns true. setWordwrap is called only when the state
     * changes.
     */
    public static boolean updateWordwrap(CodeEditor editor, boolean isWordwrap, CharSequence content) {
        if (editor == null) return false;
        boolean isLong = isWordwrap && isLongText(content);
        boolean targetState = isWordwrap && !isLong;
        if (editor.isWordwrap() != targetState) {
            editor.setWordwrap(targetState);
        }
        return isLong;
    }

    /**
     * Needs the trimmed string to start and end with a double quote, else returns null; null input
     * gives null too. The inner text comes back with escapes decoded, so "a\tb" becomes a, tab, b.
     * Any other escaped character, such as a quote or backslash, is kept as itself.
     */
    public static String unquoteString(String quoted) {
        if (quoted == null) return null;
        String trimmed = quoted.trim();
        if (trimmed.length() < 2 || trimmed.charAt(0) != '"' || trimmed.charAt(trimmed.length() - 1) != '"') return null;
        
        StringBuilder sb = new StringBuilder(trimmed.length());
        for (int i = 1; i < trimmed.length() - 1; i++) {
            char c = trimmed.charAt(i);
            // A backslash as the last inner character has nothing to escape and is kept literally.
            if (c == '\\' && i + 1 < trimmed.length() - 1) {
                char next = trimmed.charAt(++i);
                switch (next) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 < trimmed.length() - 1) {
                            try {
                                int cp = Integer.parseInt(trimmed.substring(i + 1, i + 5), 16);
                                sb.append((char) cp);
                                i += 4;
                                break;
                            } catch (NumberFormatException ignored) {}
                        }
                        sb.append("\\u");
                        break;
                    default: sb.append(next);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
