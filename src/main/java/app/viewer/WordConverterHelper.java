package app.viewer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import app.ui.ActionClickListener;

/* left out: the obfuscated jsoup Safelist, replaced by org.jsoup.safety.Safelist
import com.google.android.gms.internal.ads.td;
*/
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.zwobble.mammoth.DocumentConverter;
import org.zwobble.mammoth.Result;

import conversion.ConversionResult;
/* left out: imports of library internals and R8 helpers, replaced by the imports below
import locales.LocaleList;
*/
import mapping.ExtensionMapper;
/* left out: imports of library internals and R8 helpers, replaced by the imports below
import markup.DataNode;
import markup.Document2;
import markup.Element;
import markup.Node;
import markup.TextNode;
import parser.DocumentParser;
import parser.TagRegistry;
import policy.SafeListPolicy;
import prefs.PrefsNameHelper;
import sanitize.CleaningVisitor;
import settings.LocaleManager;
import strings.StringFormatter;
import textutil.TagNames;
import textutil.TextUtils2;
import R.TaggedDispatcher;
import webcontent.HtmlBuilder;
import webcontent.HtmlParser;
*/
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;
import com.ixsator.htmlviewer.R;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;

/**
 * Helpers for the document viewer: Word conversion to HTML, format detection,
 * learning content, the code symbol bar, PDF page extraction and signatures.
 */
public abstract class WordConverterHelper {

    private static final String TAG = "WordConverterHelper";

    /**
     * Shared HTML document boilerplate builder: DOCTYPE, meta tags,
     * Word-document CSS, optional extra CSS, then the
     * {@code </style></head><body>} tail, the body and the closing tags.
     *
     * @param bodyHtml  content to place inside {@code <body>}
     * @param extraCss  optional additional CSS to inject (may be null or empty)
     * @param title     page title (will be escaped)
     */
    public static String wrapHtmlDocument(String bodyHtml, String extraCss, String title) {
        // The title goes through escapeHtml, so a null title throws NullPointerException. extraCss
        // is placed inside the style element as given, without escaping. A null body or null CSS
        // becomes empty.
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
            .append(escapeHtml(title))
            .append("</title><style>")
            .append("body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;line-height:1.6;padding:16px;max-width:800px;margin:0 auto;color:#24292e;word-wrap:break-word;}")
            .append("h1,h2,h3,h4,h5,h6{margin-top:24px;margin-bottom:16px;font-weight:600;line-height:1.25;}")
            .append("h1{font-size:2em;border-bottom:1px solid #eaecef;padding-bottom:.3em;}")
            .append("h2{font-size:1.5em;border-bottom:1px solid #eaecef;padding-bottom:.3em;}")
            .append("blockquote{border-left:4px solid #dfe2e5;margin:0;padding:0 16px;color:#6a737d;}")
            .append("table{border-collapse:collapse;width:100%;margin:12px 0;}")
            .append("th,td{border:1px solid #dfe2e5;padding:6px 13px;}")
            .append("th{font-weight:600;background:#f6f8fa;}")
            .append("img{max-width:100%;height:auto;}")
            .append("a{color:#0366d6;}")
            .append("hr{border:none;border-top:1px solid #eaecef;margin:24px 0;}")
            .append("ul,ol{padding-left:2em;}")
            .append(".word-image-omitted{color:#6a737d;font-style:italic;background:#f6f8fa;padding:8px;border-radius:6px;text-align:center;}")
            .append(extraCss != null ? extraCss : "")
            .append("</style></head><body>");
        return sb.append(bodyHtml != null ? bodyHtml : "").append("</body></html>").toString();
    }

    /**
     * Sanitizes converted HTML against an allowlist of tags, attributes and
     * URL protocols, and returns the cleaned body markup.
     */
    public static String sanitizeHtml(String html) {
        // Null gives an empty string so callers can wrap the result directly.
        if (html == null) return "";
        // Pre-pass: replace oversized or missing images with placeholder text.
        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        for (Element img : doc.getElementsByTag("img")) {
            String src = img.attr("src");
            // Images stay only when src is non-empty and at most 5592468 characters long. Any
            // other image becomes an "[Image omitted]" paragraph with class word-image-omitted.
            if (!src.isEmpty() && src.length() <= 5592468) {
                continue;
            }
            img.replaceWith(new Element("p").attr("class", "word-image-omitted").text("[Image omitted]"));
        }
        // Structural allowlist: jsoup's relaxed list (text, tables, lists, images, links) and these.
        Safelist safelist = Safelist.relaxed()
                .addTags("div", "span", "hr", "s", "del", "ins")
                .addAttributes(":all", "style", "class")
                .addProtocols("img", "src", "data")
                .addProtocols("a", "href", "http", "https", "mailto");
        // Re-parse the body; the Cleaner copies only the allowed nodes into a fresh document shell,
        // so nothing from the source head survives. Only the body's inner markup is returned, not
        // a full page: callers wrap it with wrapHtmlDocument.
        return new Cleaner(safelist).clean(Jsoup.parse(doc.body().html())).body().html();
        /* left out: jsoup internals inlined by the compiler (Element.text, the Safelist and
           Cleaner.clean), replaced by the public calls above
        // Pre-pass: replace oversized or missing images with placeholder text.
        Document2 doc = DocumentParser.parse(html);
        Iterator iterator = doc.getElementsByTag("img").iterator();
        while (iterator.hasNext()) {
            Node img = (Element) iterator.next();
            String src = img.getAttribute("src");
            // Images stay only when src is non-empty and at most 5592468 characters long. Any
            // other image becomes an "[Image omitted]" paragraph with class word-image-omitted,
            // which wrapHtmlDocument styles.
            if (!src.isEmpty() && src.length() <= 5592468) {
                continue;
            }
            Element replacement = new Element(new TagRegistry(TagRegistry.HTML).valueOf("p", TagNames.normalize("p"),
                    "http://www.w3.org/1999/xhtml", true), null, null);
            replacement.setAttribute("class", "word-image-omitted");
            // Replace the element's children with the placeholder text; data tags take a data node.
            Iterator children = replacement.childNodes.iterator();
            while (children.hasNext()) {
                ((Node) children.next()).parentNode = null;
            }
            replacement.childNodes.clear();
            if (replacement.tag.hasOption(256)) {
                replacement.appendChild(new DataNode("[Image omitted]"));
            } else {
                replacement.appendChild(new TextNode("[Image omitted]"));
            }
            img.replaceWith(replacement);
        }
        // Structural allowlist: only whitelisted elements/attributes reach the DOM.
        td cleaner = new td(5);
        cleaner.f("a", "b", "blockquote", "br", "caption",
                "cite", "code", "col", "colgroup", "dd", "div", "dl", "dt",
                "em", "h1", "h2", "h3", "h4", "h5", "h6", "i", "img", "li",
                "ol", "p", "pre", "q", "small", "span", "strike", "strong",
                "sub", "sup", "table", "tbody", "td", "tfoot", "th", "thead",
                "tr", "u", "ul");
        cleaner.b("a", "href", "title");
        cleaner.b("blockquote", "cite");
        cleaner.b("col", "span", "width");
        cleaner.b("colgroup", "span", "width");
        cleaner.b("img", "align", "alt", "height", "src", "title", "width");
        cleaner.b("ol", "start", "type");
        cleaner.b("q", "cite");
        cleaner.b("table", "summary", "width");
        cleaner.b("td", "abbr", "axis", "colspan", "rowspan", "width");
        cleaner.b("th", "abbr", "axis", "colspan", "rowspan", "scope", "width");
        cleaner.b("ul", "type");
        cleaner.e(new String[]{"ftp", "http", "https", "mailto"}, "a", "href");
        cleaner.e(new String[]{"http", "https"}, "blockquote", "cite");
        cleaner.e(new String[]{"http", "https"}, "cite", "cite");
        cleaner.e(new String[]{"http", "https"}, "img", "src");
        cleaner.e(new String[]{"http", "https"}, "q", "cite");
        cleaner.f("div", "span", "hr", "s", "del", "ins");
        cleaner.b(":all", "style", "class");
        cleaner.e(new String[]{"data"}, "img", "src");
        cleaner.e(new String[]{"http", "https", "mailto"}, "a", "href");
        // Re-parse the body and copy only the allowed nodes into a fresh document shell.
        Document2 docForSanitizing = DocumentParser.parse(doc.body().html());
        SafeListPolicy sanitizer = new SafeListPolicy(24, cleaner);
        String baseUri = docForSanitizing.baseUri();
        Document2 sanitizedOne = new Document2(baseUri);
        Element htmlRoot = sanitizedOne.appendElement("html");
        htmlRoot.appendElement("head");
        htmlRoot.appendElement("body");
        Element rootOne = docForSanitizing.body();
        Element rootTwo = sanitizedOne.body();
        // Only nodes the visitor copies into rootTwo reach the output. sanitizedOne starts as an
        // empty html/head/body shell, so nothing from the source head survives.
        new CleaningVisitor(sanitizer, rootOne, rootTwo).traverse(rootOne);
        sanitizedOne.outputSettings = docForSanitizing.outputSettings.clone();
        // Returns the body's inner markup only, not a full page. Callers wrap it with
        // wrapHtmlDocument.
        return sanitizedOne.body().html();
        */
    }

    /**
     * Saves a signature bitmap as PNG in the app's cache directory.
     * @return the absolute file path of the saved PNG, or null on failure.
     */
    public static String saveSignatureBitmap(Context context, Bitmap bitmap, String suffix) {
        File sigDir = new File(context.getCacheDir(), "signatures");
        // The mkdirs result is ignored. A failure surfaces when the stream opens, and the method
        // returns null.
        sigDir.mkdirs();
        // suffix is the whole file name inside cache/signatures, so an equal suffix overwrites the
        // earlier file.
        File sigFile = new File(sigDir, suffix);
        try (FileOutputStream fos = new FileOutputStream(sigFile)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return sigFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts a parsed .doc into a full HTML page. sanitizeHtml receives only the body markup, so
     * the converter's head CSS is collected separately and passed to wrapHtmlDocument as extra
     * CSS. fileName becomes the escaped title and must be non-null.
     */
    public static String convertDocToHtml(HWPFDocument doc, String fileName)
            throws ParserConfigurationException, TransformerException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        WordToHtmlConverter converter = new WordToHtmlConverter(document);
        converter.setPicturesManager(new PicturesManagerImpl(0));
        converter.processDocument(doc);
        StringWriter writer = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.METHOD, "html");
        transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(writer));
        String rawHtml = writer.toString();
        org.jsoup.nodes.Document parsed = Jsoup.parse(rawHtml);
        // Collect the CSS of the head's <style> elements so it survives sanitizing.
        StringBuilder extractedCss = new StringBuilder();
        // Each head style element contributes its CSS followed by a newline. With no style
        // elements the extra CSS is empty.
        for (Element style : parsed.head().getElementsByTag("style")) {
            /* left out: the body of jsoup's Element.data() inlined by the compiler, replaced by style.data()
            StringBuilder styleData = TextUtils2.borrowBuilder();
            new TaggedDispatcher(1, styleData).traverse(style);
            extractedCss.append(TextUtils2.releaseBuilder(styleData));
            */
            extractedCss.append(style.data());
            extractedCss.append('\n');
        }
        return wrapHtmlDocument(sanitizeHtml(parsed.body().html()), extractedCss.toString(), fileName);
    }

    /**
     * Mammoth warnings are only logged, and the value is returned even when warnings exist. The
     * HTML is not sanitized here; convertFile sanitizes it before wrapping.
     */
    public static String convertDocxToHtml(File docFile) throws IOException {
        DocumentConverter converter = new DocumentConverter();
        Result<String> result = converter.convertToHtml(docFile);
        for (String warning : result.getWarnings()) {
            Log.w(TAG, "Mammoth: " + warning);
        }
        return result.getValue();
    }

    /**
     * Result codes: 1 is converted HTML, 2 is password protected, 3 is unreadable, 4 is out of
     * memory.
     */
    public static ConversionResult convertDocFile(File source, String fileName) {
        try (InputStream is = new FileInputStream(source);
             HWPFDocument doc = new HWPFDocument(is)) {
            String sanitizedHtml = convertDocToHtml(doc, fileName);
            return new ConversionResult(sanitizedHtml, 1);
        } catch (EncryptedDocumentException e) {
            return ConversionResult.error(2);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory converting .doc ".concat(fileName), e);
            return ConversionResult.error(4);
        } catch (Throwable e) {
            Log.w(TAG, "WordToHtmlConverter failed for " + fileName + ", trying fallbacks", e);
            // Encrypted documents carry 'EncryptedPackage' or 'EncryptionInfo'
            // entries; those are reported as password protected.
            boolean isEncrypted = false;
            try {
                boolean hasEncryptionEntries;
                // The true argument opens the compound file read-only, so this probe leaves the
                // source unchanged.
                try (POIFSFileSystem pfs = new POIFSFileSystem(source, true)) {
                    DirectoryNode root = pfs.getRoot();
                    hasEncryptionEntries = root.hasEntry("EncryptedPackage") || root.hasEntry("EncryptionInfo");
                }
                isEncrypted = hasEncryptionEntries;
            } catch (Throwable ignore) {
                // If we can't even open the POIFS structure, fall through to plain-text
            }
            if (isEncrypted) {
                return ConversionResult.error(2);
            }
            // Fallback: extract plain text via WordExtractor and wrap in HTML.
            try {
                // The fallback parses the file with HWPFDocument again. It helps only when the
                // failure came after parsing; a second failure ends in code 3.
                String plainHtml = extractPlainText(source, fileName);
                return new ConversionResult(plainHtml, 1);
            } catch (Throwable fallbackErr) {
                Log.e(TAG, "Plain-text fallback also failed for ".concat(fileName), fallbackErr);
                return ConversionResult.error(3);
            }
        }
    }

    /**
     * Escapes HTML special characters to prevent XSS from plain-text content.
     */
    public static String escapeHtml(String text) {
        // '&' must be replaced first. Done last, it would turn the "&lt;" produced for "<" into
        // "&amp;lt;". A null text throws NullPointerException.
        return text.replace("&", "&amp;")
               .replace("<", "&lt;")
               .replace(">", "&gt;")
               .replace("\"", "&quot;")
               .replace("'", "&#39;");
    }

    /**
     * Extracts the paragraphs of a Word document (.doc) as plain text wrapped
     * in an HTML page; used when the HTML conversion fails.
     */
    public static String extractPlainText(File source, String fileName) throws IOException {
        // Null and whitespace-only paragraphs are dropped, and each kept paragraph is trimmed,
        // escaped and wrapped in a p element. A document without text yields a page with an empty
        // body. The extractor is closed in finally; the document and stream close through
        // try-with-resources.
        try (InputStream pis = new FileInputStream(source);
             HWPFDocument pdoc = new HWPFDocument(pis)) {
            WordExtractor extractor = new WordExtractor(pdoc);
            try {
                StringBuilder sb = new StringBuilder();
                for (String line : extractor.getParagraphText()) {
                    String trimmed = line == null ? "" : line.trim();
                    if (!trimmed.isEmpty()) {
                        sb.append("<p>").append(escapeHtml(trimmed)).append("</p>\n");
                    }
                }
                return wrapHtmlDocument(sb.toString(), null, fileName);
            } finally {
                extractor.close();
            }
        }
    }

    /**
     * Checks if a file is in the legacy Microsoft Compound File Binary format (OLE2).
     */
    public static boolean isLegacyWordFile(File file) {
        // Files shorter than 8 bytes return false. Any compound file with this signature passes,
        // not only Word documents.
        byte[] header = readFileBytes(file, 8);
        if (header == null) return false;
        return header[0] == (byte) 0xD0 && header[1] == (byte) 0xCF
            && header[2] == (byte) 0x11 && header[3] == (byte) 0xE0
            && header[4] == (byte) 0xA1 && header[5] == (byte) 0xB1
            && header[6] == (byte) 0x1A && header[7] == (byte) 0xE1;
    }

    /** Reads exactly {@code length} bytes from the start of the file, or returns null. */
    public static byte[] readFileBytes(File file, int length) {
        try (java.io.FileInputStream fis = new java.io.FileInputStream(file)) {
            byte[] buffer = new byte[length];
            int offset = 0;
            // read may return fewer bytes than asked, so it loops. Reaching end of file first
            // returns null rather than a short array, and a length of 0 returns an empty array.
            while (offset < length) {
                int read = fis.read(buffer, offset, length - offset);
                if (read == -1) return null;
                offset += read;
            }
            return buffer;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    // Cached lesson data (immutable, loaded once from assets)
    public static List<CourseLesson> lessons;
    public static List<ExerciseItem> templates;
    public static String cachedText;

    /**
     * Reads a file from assets into a UTF-8 string.
     */
    public static String readAssetText(Context context, String assetPath) throws IOException {
        try (InputStream is = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            int read;
            while ((read = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // Decoding happens once after all chunks are collected, so a multi-byte UTF-8
            // character split across two 16 KB reads still decodes correctly.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Loaded once per process under the class lock. A failed or partial load is cached as well:
     * the list keeps the lessons read before the error and is never retried.
     */
    public static synchronized List<CourseLesson> getLessons(Context context) {
        if (lessons == null) {
            List<CourseLesson> loaded = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(readAssetText(context, "learn/lessons.json"));
                JSONArray array = root.getJSONArray("lessons");
                for (int i = 0; i < array.length(); i++) {
                    loaded.add(new CourseLesson(array.getJSONObject(i)));
                }
            } catch (Exception ignored) {
                // Asset missing or malformed — keep whatever was loaded so far.
            }
            lessons = Collections.unmodifiableList(loaded);
        }
        return lessons;
    }

    /**
     * Same caching rules as getLessons: loaded once, and a partial or empty result is kept.
     */
    public static synchronized List<ExerciseItem> getTemplates(Context context) {
        if (templates == null) {
            List<ExerciseItem> loaded = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(readAssetText(context, "learn/templates.json"));
                JSONArray array = root.getJSONArray("templates");
                for (int i = 0; i < array.length(); i++) {
                    loaded.add(new ExerciseItem(array.getJSONObject(i)));
                }
            } catch (Exception ignored) {
                // Asset missing or malformed — keep whatever was loaded so far.
            }
            templates = Collections.unmodifiableList(loaded);
        }
        return templates;
    }

    /** Returns the index of the first lesson not yet completed, or 0 if all are done. */
    public static int findFirstIncompleteLesson(Context context) {
        // Also returns 0 when there are no lessons, so callers must check the list size before
        // using the index.
        List<CourseLesson> lessons = getLessons(context);
        HashSet<String> completed = getCompletedLessons(context);
        for (int i = 0; i < lessons.size(); i++) {
            if (!completed.contains(lessons.get(i).id)) {
                return i;
            }
        }
        // All completed -- start again from the first lesson
        return 0;
    }

    /** Returns the set of completed lesson IDs from SharedPreferences. */
    public static HashSet<String> getCompletedLessons(Context context) {
        // The stored set is copied, so callers can modify the result without touching the
        // preferences' own set. A missing key yields an empty set.
        return new HashSet<>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("learn_completed_lessons", Collections.emptySet()));
    }

    /**
     * Detects the format of content based on heuristics (magic bytes and content analysis).
     *
     * @param contentLength The number of valid bytes in {@code headerBytes}
     * @param headerBytes   The first bytes of the content
     * @return the detected format code, 16 when unknown or binary
     */
    public static int detectFormatFromBytes(int contentLength, byte[] headerBytes) {
        // contentLength may exceed headerBytes.length; only the smaller count is scanned. A zero
        // or negative count returns 16 without touching the array, which must otherwise be
        // non-null.
        if (contentLength <= 0) return 16;
        int available = Math.min(contentLength, headerBytes.length);
        int offset = 0;
        int headerFormat = 0;

        // Check for UTF-8 BOM (EF BB BF) and UTF-16 BOMs before anything else
        if (available >= 3 && (headerBytes[0] & 0xFF) == 0xEF
                && (headerBytes[1] & 0xFF) == 0xBB && (headerBytes[2] & 0xFF) == 0xBF) {
            // Skipping the UTF-8 BOM moves offset, so every later check starts after it and length
            // excludes it.
            offset = 3;
        } else if (available >= 2) {
            int b0 = headerBytes[0] & 0xFF;
            int b1 = headerBytes[1] & 0xFF;
            // UTF-16 LE BOM (FF FE) or BE BOM (FE FF) — treat as plain text
            if ((b0 == 0xFF && b1 == 0xFE) || (b0 == 0xFE && b1 == 0xFF)) {
                // UTF-16 text returns here because its zero bytes between ASCII characters would
                // otherwise trip the binary test below.
                return 12;
            }
        }
        int length = available - offset;

        // PDF magic bytes: %PDF- (after optional BOM)
        if (length >= 5 && headerBytes.length - offset >= 5 && headerBytes[offset] == 0x25 && headerBytes[offset + 1] == 0x50
                && headerBytes[offset + 2] == 0x44 && headerBytes[offset + 3] == 0x46
                && headerBytes[offset + 4] == 0x2D) {
            return 14;
        }

        // Binary detection: if more than 2% of bytes are control characters
        // (excluding common text-control chars), treat as binary unknown.
        int binaryCount = 0;
        // A single zero byte anywhere in the scanned range returns 16 at once, before the ratio is
        // computed.
        for (int i = offset; i < available; i++) {
            int b = headerBytes[i] & 0xFF;
            if (b == 0) return 16; // Null bytes = definitely binary
            if (b < 0x20 && b != 0x09 && b != 0x0A && b != 0x0D
                    && b != 0x0C /* form feed */ && b != 0x1B /* ESC */) {
                binaryCount++;
            }
        }
        // More than 2% stray control bytes means binary. With length 1000, 21 such bytes give 1050
        // > 1000 and return 16, while 20 give exactly 1000 and the content still counts as text.
        if (binaryCount * 50 > length) {
            return 16;
        }

        // Skip leading whitespace for more accurate detection
        String text = new String(headerBytes, offset, length, StandardCharsets.ISO_8859_1).replaceFirst("^\\s+", "");
        // ISO-8859-1 maps each byte to exactly one char, so decoding never fails and character
        // positions match byte positions. Only the first 2048 chars are lowercased and matched, so
        // every later comparison, header names included, is lowercase.
        String prefix = text.length() > 2048 ? text.substring(0, 2048).toLowerCase(Locale.ROOT) : text.toLowerCase(Locale.ROOT);

        // HTML
        if (prefix.startsWith("<!doctype html") || prefix.startsWith("<html")) {
            return 1;
        }
        // SVG: XML with <svg> root element or starts with <svg
        if (prefix.startsWith("<svg") || (prefix.startsWith("<?xml") && prefix.contains("<svg"))) {
            // SVG is tested before generic XML because an SVG file starting with "<?xml" would
            // otherwise return 7.
            return 9;
        }
        if (prefix.startsWith("<?xml")) {
            return 7;
        }
        // Email / MHTML: parse the leading block of MIME message headers
        String[] lines = prefix.split("\r?\n", 64);
        // With a limit of 64, the last element keeps the unsplit remainder. The loop reads at most
        // 60 lines anyway.
        HashSet<String> headerNames = new HashSet<>();
        StringBuilder contentType = null;
        boolean inContentType = false;
        scan:
        for (int i = 0; ; i++) {
            // Headers are classified only here: at a blank line, after the last line, or after 60
            // lines. The breaks below skip classification, so content with valid headers followed
            // by a bad line still returns 12. Because the text was left-trimmed, the first line is
            // empty only for empty text, which also returns 12.
            if (i >= lines.length || i >= 60 || lines[i].isEmpty()) {
                // End of the header block: classify by the headers seen
                if (!headerNames.isEmpty()) {
                    // The test runs on the unfolded value. "content-type:" followed by a folded "
                    // multipart/related; ..." line is joined into " multipart/related; ...", and
                    // trim removes the leading space.
                    if (contentType != null && contentType.toString().trim().startsWith("multipart/related")) {
                        // Distinguish MHTML (web archive) from plain email
                        headerFormat = 2;
                    } else if (headerNames.contains("from") || headerNames.contains("subject")
                            || headerNames.contains("received") || headerNames.contains("message-id")) {
                        headerFormat = 3;
                    }
                }
                break;
            }
            String line = lines[i];
            // An mbox "From " separator may precede the headers
            if (i == 0 && line.startsWith("from ")) {
                // The mbox separator matches in lowercase because prefix was lowercased. It is
                // allowed only on the first line and is not recorded as a header.
                continue;
            }
            // charAt(0) is safe because an empty line already ended the loop above.
            char first = line.charAt(0);
            if (first == ' ' || first == '\t') {
                // Folded continuation of the previous header
                if (i == 0) {
                    break;
                }
                if (inContentType) {
                    contentType.append(line);
                }
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                break;
            }
            String name = line.substring(0, colon);
            for (int j = 0; j < name.length(); j++) {
                char c = name.charAt(j);
                // Names may hold only a-z, 0-9, '-' and '_'. Uppercase is impossible here, so any
                // other character ends the scan without classifying.
                if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '-' && c != '_') {
                    break scan;
                }
            }
            headerNames.add(name);
            inContentType = name.equals("content-type");
            if (inContentType) {
                contentType = new StringBuilder(line.substring(colon + 1));
            }
        }
        // Codes 2 and 3 match getFormatForFileName's codes for .mhtml and .eml. Headers that are
        // neither multipart/related nor include from, subject, received or message-id leave 0, and
        // the content is reported as text.
        if (headerFormat != 0) {
            return headerFormat;
        }
        return 12;
    }

    /**
     * Returns the English label for a format code.
     */
    public static String getFormatLabel(int format) {
        // The switch runs on ExtensionMapper.ordinal(format), so its case numbers need not line
        // up with the codes returned by the detection methods.
        switch (ExtensionMapper.ordinal(format)) {
            case 0: return "HTML";
            case 1: return "Web Archive";
            case 2: return "Email";
            case 3: return "CSS";
            case 4: return "JavaScript";
            case 5: return "JSON";
            case 6: return "XML";
            case 7: return "Markdown";
            case 8: return "SVG";
            case 9: return "CSV";
            case 10: return "YAML";
            case 11: return "Text";
            case 12: return "Image";
            case 13: return "PDF Document";
            case 14: return "Word Document";
            default: return "File";
        }
    }

    /**
     * Returns a localized, human-readable label for the given format code;
     * code formats keep their English names.
     */
    public static String getFormatLabelLocalized(Context context, int format) {
        switch (ExtensionMapper.ordinal(format)) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return getFormatLabel(format);
            case 1: return context.getString(R.string.format_mhtml);
            case 2: return context.getString(R.string.format_eml);
            case 11: return context.getString(R.string.format_txt);
            case 12: return context.getString(R.string.format_image);
            case 13: return context.getString(R.string.format_pdf);
            case 14: return context.getString(R.string.format_docx);
            default: return context.getString(R.string.format_unknown);
        }
    }

    /** Fills the bar with insertable symbols suited to the given format. */
    public static void populateSymbolBar(LinearLayout bar, int format, SymbolInsertListener listener) {
        if (bar == null) {
            return;
        }
        // Existing views are removed so repeated calls replace the symbols instead of appending.
        bar.removeAllViews();
        Context context = bar.getContext();
        ArrayList<SymbolItem> items = new ArrayList<>();
        switch (ExtensionMapper.ordinal(format)) {
            case 3:
                addSymbolItems(items, ":", ";", ".", "#", ",", "-", "_", "@", "*", ">", "+", "~", "%");
                items.add(new SymbolItem("{}", " {\n", "\n}"));
                items.add(new SymbolItem("()", "(", ")"));
                items.add(new SymbolItem("\"", "\"", "\""));
                addSymbolItems(items, "px", "rem", "auto", "flex");
                items.add(new SymbolItem("!important", "!important", null));
                items.add(new SymbolItem("media", "@media (", ") {\n\n}"));
                break;
            case 4:
                addSymbolItems(items, "=", ";", ":", ",", ".", "!", "?", "&", "|", "+", "-", "<", ">", "/");
                items.add(new SymbolItem("()", "(", ")"));
                items.add(new SymbolItem("{}", "{\n", "\n}"));
                items.add(new SymbolItem("[]", "[", "]"));
                items.add(new SymbolItem("\"", "\"", "\""));
                items.add(new SymbolItem("'", "'", "'"));
                items.add(new SymbolItem("`", "`", "`"));
                addSymbolItems(items, "const", "let", "=>", "return");
                items.add(new SymbolItem("if", "if (", ") {\n\n}"));
                items.add(new SymbolItem("fn", "function (", ") {\n\n}"));
                items.add(new SymbolItem("log", "console.log(", ")"));
                break;
            case 5:
                addSymbolItems(items, ":", ",", "-", ".");
                items.add(new SymbolItem("\"", "\"", "\""));
                items.add(new SymbolItem("{}", "{", "}"));
                items.add(new SymbolItem("[]", "[", "]"));
                addSymbolItems(items, "true", "false", "null");
                break;
            case 6:
            case 8:
                addSymbolItems(items, "<", ">", "/", "=", "-", "_", ":", ".", "?", "!", "&", "#");
                items.add(new SymbolItem("\"", "\"", "\""));
                items.add(new SymbolItem("[]", "[", "]"));
                items.add(new SymbolItem("{}", "{", "}"));
                items.add(new SymbolItem("<>", "<", "></>"));
                items.add(new SymbolItem("<!--", "<!-- ", " -->"));
                break;
            case 7:
                addSymbolItems(items, "#", "-", ">", "|", "!", ":");
                items.add(new SymbolItem("*", "*", "*"));
                items.add(new SymbolItem("`", "`", "`"));
                items.add(new SymbolItem("[]", "[", "]"));
                items.add(new SymbolItem("()", "(", ")"));
                items.add(new SymbolItem("**", "**", "**"));
                items.add(new SymbolItem("link", "[", "]()"));
                items.add(new SymbolItem("img", "![", "]()"));
                items.add(new SymbolItem("code", "```\n", "\n```"));
                break;
            case 10:
                addSymbolItems(items, ":", "-", "|", ">", "#", ",", ".", "*", "&", "?", "%", "@");
                items.add(new SymbolItem("\"", "\"", "\""));
                items.add(new SymbolItem("[]", "[", "]"));
                items.add(new SymbolItem("{}", "{", "}"));
                addSymbolItems(items, "true", "false", "null", "---");
                break;
            case 9:
            case 11:
            case 15:
                addSymbolItems(items, "<", ">", "/", "=", "-", "_", ":", ";", ".", ",", "!", "?", "&", "#", "%");
                items.add(new SymbolItem("\"", "\"", "\""));
                items.add(new SymbolItem("'", "'", "'"));
                items.add(new SymbolItem("()", "(", ")"));
                items.add(new SymbolItem("[]", "[", "]"));
                items.add(new SymbolItem("{}", "{", "}"));
                break;
            default:
                addSymbolItems(items, "<", ">", "/", "=", ":", ";", ".", ",", "-", "_", "#", "&");
                items.add(new SymbolItem("\"", "\"", "\""));
                items.add(new SymbolItem("'", "'", "'"));
                items.add(new SymbolItem("{}", "{", "}"));
                items.add(new SymbolItem("()", "(", ")"));
                String[] tags = {"div", "p", "a", "span", "h1", "h2",
                        "ul", "li", "button", "section"};
                for (String tag : tags) {
                    String open = "<" + tag + ">";
                    String close = "</" + tag + ">";
                    items.add(new SymbolItem(tag, open, close));
                }
                items.add(new SymbolItem("<br>", "<br>", null));
                items.add(new SymbolItem("img", "<img src=\"", "\" alt=\"\">"));
                items.add(new SymbolItem("<!--", "<!-- ", " -->"));
                break;
        }
        for (SymbolItem item : items) {
            TextView view = new TextView(context);
            view.setText(item.name);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            view.setTypeface(Typeface.MONOSPACE);
            view.setTextColor(context.getColor(2131099721));
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(2131230884);
            view.setClickable(true);
            view.setFocusable(true);
            // Not focusable in touch mode, so tapping a symbol leaves focus on the view that had
            // it.
            view.setFocusableInTouchMode(false);
            String label = item.name;
            view.setContentDescription(label);
            // Labels longer than two characters get 12dp of side padding instead of 14dp.
            int padding = dpToPx(context, label.length() > 2 ? 12 : 14);
            view.setPadding(padding, 0, padding, 0);
            view.setMinWidth(dpToPx(context, 40));
            view.setHeight(dpToPx(context, 36));
            ViewGroup.MarginLayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(context, 36));
            params.setMarginEnd(dpToPx(context, 6));
            view.setLayoutParams(params);
            view.setOnClickListener(new ActionClickListener(2, listener, item));
            bar.addView(view);
        }
    }

    public static void addSymbolItems(ArrayList<SymbolItem> items, String... values) {
        for (String value : values) {
            items.add(new SymbolItem(value, value, null));
        }
    }

    public static int dpToPx(Context context, int dp) {
        // With density 2.75, 14dp gives 38.5, which rounds to 39 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts a Word document (.docx or legacy .doc) into a standalone,
     * sanitized HTML page.
     */
    public static ConversionResult convertFile(File file, String fileName) {
        try {
            // Missing or empty files return 3 without being read.
            if (!file.exists() || file.length() == 0) {
                return ConversionResult.error(3);
            }
            // These four bytes are the ZIP local-file signature. Any ZIP archive goes to Mammoth,
            // and a non-Word archive fails into the catch below with code 3. Files shorter than 4
            // bytes give null and fall through to the legacy check.
            byte[] header = readFileBytes(file, 4);
            if (header != null && header[0] == 0x50 && header[1] == 0x4B
                    && header[2] == 0x03 && header[3] == 0x04) {
                String html = convertDocxToHtml(file);
                String safe = sanitizeHtml(html);
                String clean = wrapHtmlDocument(safe, null, fileName);
                return new ConversionResult(clean, 1);
            }
            if (isLegacyWordFile(file)) {
                // convertDocFile already returns sanitized HTML.
                return convertDocFile(file, fileName);
            }
            // Neither a .docx (ZIP) nor a legacy .doc file.
            return ConversionResult.error(3);
        } catch (OutOfMemoryError oom) {
            // Caught before Throwable so memory exhaustion maps to 4 rather than 3.
            Log.e(TAG, "Out of memory converting ".concat(fileName), oom);
            return ConversionResult.error(4);
        } catch (Throwable t) {
            Log.e(TAG, "Conversion failed for ".concat(fileName), t);
            return ConversionResult.error(3);
        }
    }

    /** Language codes offered in the app, in the order of CODE_LANG_NAMES. */
    public static final String[] CODE_LANG_CODES = {
            "en", "hi", "id", "pt", "es", "fr", "de", "ru", "uk", "tr", "ko", "iw"
    };
    /** Native display names of the languages in CODE_LANG_CODES. */
    public static final String[] CODE_LANG_NAMES = {
            "English", "\u0939\u093F\u0928\u094D\u0926\u0940", "Bahasa Indonesia", "Portugu\u00EAs",
            "Espa\u00F1ol", "Fran\u00E7ais", "Deutsch", "\u0420\u0443\u0441\u0441\u043A\u0438\u0439",
            "\u0423\u043A\u0440\u0430\u0457\u043D\u0441\u044C\u043A\u0430", "T\u00FCrk\u00E7e", "\uD55C\uAD6D\uC5B4", "\u05E2\u05D1\u05E8\u05D9\u05EA"
    };

    /**
     * Only the first locale is considered. An empty list, or a language not in CODE_LANG_CODES,
     * yields "en".
     */
    public static String getCurrentLanguage() {
        LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
        if (!locales.isEmpty() && locales.get(0) != null) {
            String lang = locales.get(0).getLanguage();
            if ("he".equals(lang)) lang = "iw"; // Hebrew is listed under its legacy code "iw"
            for (String code : CODE_LANG_CODES) {
                if (code.equals(lang)) return code;
            }
        }
        return "en";
    }

    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth, h = opts.outHeight;
        // sampleSize doubles until both sides fit within 2048. A 5000x3000 image tries 2 (2500 is
        // still too wide), then 4 (1250x750). When bounds can't be read the sizes are not above
        // 2048, so sampling stays 1.
        int sampleSize = 1;
        while (w / sampleSize > 2048 || h / sampleSize > 2048) sampleSize *= 2;
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static void extractPdfPages(Context context, Uri sourceUri, Uri destUri, List<Integer> pageIndices) throws Exception {
        DocumentUtils.initPdfBox(context);
        // Pages added to output still belong to source, so source must stay open until output is
        // saved. Both are closed together in finally, and close errors are ignored.
        List<PDDocument> toClose = new ArrayList<>();
        try {
            try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
                if (in == null) throw new Exception("Cannot read source PDF");
                PDDocument source = PDDocument.load(in, DocumentUtils.createMemorySettings(context));
                toClose.add(source);
                PDDocument output = new PDDocument(DocumentUtils.createMemorySettings(context));
                toClose.add(output);

                for (int index : pageIndices) {
                    // Indices outside 0 to pageCount-1 are skipped silently. If none are valid, an
                    // empty document is still written.
                    if (index >= 0 && index < source.getNumberOfPages()) {
                        output.addPage(source.getPage(index));
                    }
                }

                try (OutputStream out = context.getContentResolver().openOutputStream(destUri)) {
                    if (out == null) throw new Exception("Cannot write to destination");
                    output.save(out);
                }
            }
        } finally {
            for (PDDocument pdf : toClose) {
                try { pdf.close(); } catch (Exception ignored) { }
            }
        }
    }

    public static String getCurrentPrice() {
        String price = BillingManager.monthlyPrice;
        Log.d("PricingHelper", "Current price: " + price);
        return price;
    }

    public static String getBillingPeriod() {
        String period = BillingManager.billingPeriod;
        if ("P1Y".equalsIgnoreCase(period)) return "yearly";
        if ("P1M".equalsIgnoreCase(period)) return "monthly";
        // Generic ISO 8601 duration checks
        if (period != null && period.startsWith("P") && period.endsWith("M")) return "monthly";
        if (period != null && period.startsWith("P") && period.endsWith("Y")) return "yearly";
        return "monthly";
    }

    /**
     * Returns the format code for a file based on its extension.
     * Does not read file content; purely name-based dispatch.
     */
    public static int getFormatForFile(File file) {
        return file == null ? 16 : getFormatForFileName(file.getName());
    }

    public static int getFormatForFileName(String fileName) {
        if (fileName == null) return 16;
        // Locale.ROOT keeps matching stable. Under a Turkish default locale "CONFIG.INI" would
        // lowercase with a dotless "ı" and miss ".ini".
        String lower = fileName.toLowerCase(Locale.ROOT);
        // HTML / MHTML
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return 1;
        if (lower.endsWith(".mhtml") || lower.endsWith(".mht")) return 2;
        // Email
        if (lower.endsWith(".eml")) return 3;
        // Web / code files
        if (lower.endsWith(".css")) return 4;
        if (lower.endsWith(".js") || lower.endsWith(".mjs") || lower.endsWith(".jsx")) return 5;
        if (lower.endsWith(".json") || lower.endsWith(".jsonc")) return 6;
        if (lower.endsWith(".xml")) return 7;
        if (lower.endsWith(".md") || lower.endsWith(".markdown") || lower.endsWith(".mkd")) return 8;
        if (lower.endsWith(".svg")) return 9;
        if (lower.endsWith(".csv") || lower.endsWith(".tsv")) return 10;
        if (lower.endsWith(".yml") || lower.endsWith(".yaml")) return 11;
        if (lower.endsWith(".txt") || lower.endsWith(".log") || lower.endsWith(".ini")
                || lower.endsWith(".conf") || lower.endsWith(".cfg") || lower.endsWith(".env")
                || lower.endsWith(".properties") || lower.endsWith(".sh") || lower.endsWith(".bat")
                || lower.endsWith(".gitignore") || lower.endsWith(".editorconfig"))
            return 12;
        // Document files
        if (lower.endsWith(".pdf")) return 14;
        if (lower.endsWith(".docx") || lower.endsWith(".doc")) return 15;
        // Image files
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp"))
            return 13;
        return 16;
    }

    /**
     * Returns the format code from a MIME type string (e.g. from
     * {@link android.content.ContentResolver#getType}).
     */
    public static int getFormatForMimeType(String mimeType) {
        if (mimeType == null) return 16;
        String m = mimeType.toLowerCase(Locale.ROOT);
        if (m.equals("text/html")) return 1;
        if (m.equals("multipart/related") || m.equals("application/x-mimearchive")) return 2;
        if (m.equals("message/rfc822")) return 3;
        if (m.equals("text/css")) return 4;
        if (m.equals("text/javascript") || m.equals("application/javascript")
                || m.equals("application/x-javascript")) return 5;
        if (m.equals("application/json") || m.equals("text/json")) return 6;
        if (m.equals("text/xml") || m.equals("application/xml")) return 7;
        if (m.equals("text/markdown") || m.equals("text/x-markdown")) return 8;
        if (m.equals("image/svg+xml")) return 9;
        if (m.equals("text/csv") || m.equals("text/tab-separated-values")) return 10;
        if (m.equals("text/yaml") || m.equals("text/x-yaml")
                || m.equals("application/x-yaml") || m.equals("application/yaml")) return 11;
        if (m.equals("application/pdf")) return 14;
        if (m.equals("application/msword")
                || m.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
            return 15;
        // The text/ and image/ catch-alls come last so the specific types above win. Matching is
        // exact, so "text/html; charset=utf-8" skips them and lands here as 12.
        if (m.startsWith("text/")) return 12;
        if (m.startsWith("image/")) return 13;
        return 16;
    }

    /**
     * Resolves the format code for an arbitrary URI.
     *
     * Resolution order:
     *  1. Display name (OpenableColumns.DISPLAY_NAME) for {@code content://} URIs.
     *  2. URI last path segment.
     *  3. ContentResolver MIME type.
     *  4. Extension of the URI path.
     */
    public static int getFormatForUri(Context context, Uri uri) {
        if (uri == null || context == null) return 16;
        String fileName = null;
        if ("content".equals(uri.getScheme())) {
            // Query errors are ignored, and the last path segment is used instead.
            try (Cursor cursor = context.getContentResolver()
                    .query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) fileName = cursor.getString(idx);
                }
            } catch (Exception ignored) { /* fall through to other heuristics */ }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        if (fileName != null) {
            int fmt = getFormatForFileName(fileName);
            // 16 means the name was not recognised, so the MIME type is tried next.
            if (fmt != 16) return fmt;
        }
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            int fmt = getFormatForMimeType(mimeType);
            if (fmt != 16) return fmt;
        }
        String path = uri.getPath();
        if (path != null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(path);
            if (ext != null && !ext.isEmpty()) {
                // The "file." prefix gives the extension a dot, so getFormatForFileName's suffix
                // checks can match it.
                return getFormatForFileName("file.".concat(ext));
            }
        }
        return 16;
    }

    /**
     * Returns true when the URL points at a local-network host (".local" name,
     * private IPv4 range or local IPv6 address) and the local network
     * permission has not been granted yet.
     */
    public static boolean needsLocalNetworkPermission(Context context, String url) {
        // Always false below SDK 37 and for a null context or url.
        if (Build.VERSION.SDK_INT < 37 || context == null || url == null) {
            return false;
        }
        String trimmed = url.trim();
        String withScheme = !trimmed.contains("://") ? "http://".concat(trimmed) : trimmed;
        String host;
        try {
            host = Uri.parse(withScheme).getHost();
        } catch (RuntimeException e) {
            return false;
        }
        if (host == null || host.isEmpty()) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        if (lowerHost.startsWith("[") && lowerHost.endsWith("]")) {
            // IPv6 literals arrive in brackets, which are removed so the prefix tests below see
            // the address itself.
            lowerHost = lowerHost.substring(1, lowerHost.length() - 1);
        }
        if (!lowerHost.endsWith(".local")) {
            // A host still containing a colon is treated as IPv6. Otherwise it must be dotted IPv4
            // with exactly four decimal parts from 0 to 255, so names like "local" or
            // "example.com" return false.
            if (!lowerHost.contains(":")) {
                String[] parts = lowerHost.split("\\.");
                if (parts.length != 4) {
                    return false;
                }
                int[] octets = new int[4];
                for (int i = 0; i < 4; i++) {
                    int value;
                    try {
                        value = Integer.parseInt(parts[i]);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    octets[i] = value;
                    if (value < 0 || value > 255) {
                        return false;
                    }
                }
                int first = octets[0];
                // 10/8, 172.16-31, 192.168/16 and the 169.254/16 link-local range count as local.
                // Loopback 127.x is not listed and returns false.
                boolean isPrivate = first == 10
                        || (first == 172 && octets[1] >= 16 && octets[1] <= 31)
                        || (first == 192 && octets[1] == 168)
                        || (first == 169 && octets[1] == 254);
                if (!isPrivate) {
                    return false;
                }
            } else if (!lowerHost.startsWith("fc") && !lowerHost.startsWith("fd") && !lowerHost.startsWith("fe8")
                    && !lowerHost.startsWith("fe9") && !lowerHost.startsWith("fea") && !lowerHost.startsWith("feb")) {
                // fc and fd cover unique local addresses; fe8 through feb cover the fe80::/10
                // link-local range.
                return false;
            }
        }
        // Any result other than 0 counts as not granted, so the method returns true.
        return PermissionChecker.checkSelfPermission(context, "android.permission.ACCESS_LOCAL_NETWORK") != 0;
    }

    /**
     * Returns the file the saved signature is stored in, creating its folder.
     */
    public static File getSavedSignatureFile(Context context) {
        File dir = new File(context.getFilesDir(), "signatures");
        dir.mkdirs();
        // Kept under the files directory rather than the cache, under one fixed name, so a new
        // save replaces the old one. Only the folder is created here, not the file.
        return new File(dir, "saved_signature.png");
    }
}
