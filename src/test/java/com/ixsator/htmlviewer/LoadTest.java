/*
 * Robolectric tests for documents the viewer opens other than plain HTML: files of other formats
 * sent by ACTION_VIEW, MHTML archives, e-mail messages and their attachments, and web addresses
 * typed on the home page. Each opening closes the previous MainActivity, clears
 * HtmlViewPage.activeInstance and starts the app again, then polls until the new page exists and
 * has its source. Results are read from the shadow WebViews: the code view's loaded data, and the
 * preview's loaded URL or data. E-mail parsing is also tested directly through
 * EmlRenderer.parseMessage and buildDocument. The web tests rely on the base class's local HTTP
 * server, filled through serve().
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.viewer.EmlRenderer;
import app.viewer.HistoryDatabaseHelper;
import app.viewer.WordConverterHelper;
import mail.ParsedMessage;

/**
 * Area load: documents other than HTML opened from a file (ACTION_VIEW to MainActivity, then home,
 * FileOpenTask and HtmlViewPage), e-mail messages, and web pages fetched by HtmlPageLoader.
 */
public class LoadTest extends AppTest {
    /**
     * Material's snackbar view ids. The helpers below look them up in the window's decor view to
     * read the message and to tap the action.
     */
    private static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;
    private static final int SNACKBAR_ACTION = com.google.android.material.R.id.snackbar_action;

    /**
     * Multipart message with CRLF line endings. It contains an encoded-word subject; a
     * quoted-printable HTML part carrying an inline handler, a remote image and a script; a named
     * base64 text attachment; a PDF whose filename carries a Windows path; and an unnamed base64
     * PNG. The tests expect the path stripped to "scan.pdf" and the PNG named by its attachment
     * ordinal and type, "attachment-3.png".
     */
    private static final String EMAIL = "From: Ann <ann@example.com>\r\nTo: bob@example.com\r\n"
            + "Subject: =?UTF-8?B?UmVwb3J0IOKckw==?=\r\nDate: Tue, 4 Jun 2024 10:15:00 +0000\r\nMIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"XX\"\r\n\r\npreamble\r\n--XX\r\n"
            + "Content-Type: text/html; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
            + "<p onclick=3D\"steal()\">Hello <b>Bob</b></p><img src=3D\"https://tracker.example/p.png\"><script>x()</script>\r\n"
            + "--XX\r\nContent-Type: text/plain; name=\"notes.txt\"\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n\r\nQXR0YWNoZWQgbm90ZXM=\r\n"
            + "--XX\r\nContent-Type: application/pdf\r\nContent-Disposition: attachment; filename=\"C:\\\\scans\\\\scan.pdf\"\r\n\r\n%PDF-1.4\r\n"
            + "--XX\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: base64\r\n\r\n"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\r\n--XX--\r\n";

    private File write(String name, String content) throws Exception {
        // Writes into the app's files directory and replaces any earlier file of the same name, so
        // each case can reuse a name.
        File file = new File(context().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the app anew (a test may open several documents). */
    private void restart(Intent intent) {
        // Only one MainActivity is alive at a time. Clearing activeInstance stops the waits below
        // from matching the page of the previous document.
        if (controller != null) {
            controller.close();
        }
        HtmlViewPage.activeInstance = null;
        startMain(intent);
    }

    /** Sends the file to the app as another app does (ACTION_VIEW) and waits for the viewer's source. */
    private HtmlViewPage open(Uri uri) {
        // The read-grant flag matches what a sending app adds to a content URI. The wait ends only
        // when the source text is non-empty, which also covers the error text shown for an
        // unreadable file.
        restart(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        waitUntil(() -> HtmlViewPage.activeInstance != null && !HtmlViewPage.activeInstance.sourceText.isEmpty());
        return HtmlViewPage.activeInstance;
    }

    private static String loadedData(WebView view) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        // An empty string instead of null, so callers can run contains() before anything has been
        // loaded and simply get false.
        return data == null ? "" : data.data;
    }

    /** The page the preview WebView loaded: its data, or the content of the file URL it loaded. */
    private static String preview(HtmlViewPage page) throws Exception {
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // Some previews are written to a file and loaded by file: URL, for example the archive and
        // e-mail previews. For those, the file's content is read back; otherwise the last loaded
        // data is returned.
        if (url != null && url.startsWith("file:")) {
            return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
        }
        return loadedData(page.webView);
    }

    private static void clickTab(HtmlViewPage page, int tab) {
        // Clicks the tab's own view, as a user would, and idles so the tab switch and its loads
        // run before the caller checks anything.
        page.tabLayout.getTabAt(tab).view.performClick();
        idle();
    }

    @Test
    public void otherFormatsShowTheirSourceAndRenderedPreview() throws Exception {
        // Per format: the code view must contain the raw text, and the preview tab (index 2) the
        // rendered form. The CSV row checks doubled-quote unquoting and HTML escaping in cells.
        // The SVG row checks it is centred on a page. JSON, YAML and plain text are escaped inside
        // a pre block. XML is escaped once more, so its own &amp; appears as &amp;amp;.
        String[][] cases = {
                // file, content, shown in the source, shown in the preview
                {"table.md", "# Title\n\n| a | b |\n|---|---|\n| 1 | 2 |\n", "| a | b |", "<td>1</td>"},
                {"people.csv", "name,note\nAnn,\"says \"\"hi\"\", then <b>\"\n", "name,note", "<th>name</th><th>note</th></tr><tr><td>Ann</td><td>says &quot;hi&quot;, then &lt;b&gt;</td>"},
                {"dot.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"><circle r=\"4\"/></svg>", "circle", "<html><body style=\"margin:0;display:flex;justify-content:center;align-items:center;min-height:100vh;background:#f5f5f5;\"><svg"},
                {"data.json", "{\"a\": [1, 2]}", "{\"a\": [1, 2]}", "<pre>{&quot;a&quot;: [1, 2]}</pre>"},
                {"feed.xml", "<?xml version=\"1.0\"?><feed><item>x &amp; y</item></feed>", "feed", "&lt;item&gt;x &amp;amp; y&lt;/item&gt;"},
                {"conf.yaml", "key: <value>\nlist:\n  - one\n", "key:", "<pre>key: &lt;value&gt;\nlist:\n  - one\n</pre>"},
                {"readme.txt", "plain <text> & more", "plain", "<pre>plain &lt;text&gt; &amp; more</pre>"},
        };
        for (String[] c : cases) {
            HtmlViewPage page = open(Uri.fromFile(write(c[0], c[1])));
            // The expected type comes from the helper's own file-name mapping, so this checks that
            // the opened page agrees with that mapping, not a fixed number.
            assertEquals(c[0], WordConverterHelper.getFormatForFileName(c[0]), page.fileType);
            assertTrue(c[0] + " source", loadedData(page.codeView).contains(c[2]));
            clickTab(page, 2);
            assertTrue(c[0] + " preview: " + preview(page), preview(page).contains(c[3]));
        }
    }

    @Test
    public void mhtmlArchiveShowsItsHtmlPartAndPreviewsTheArchive() throws Exception {
        File archive = write("saved.mhtml", "From: <Saved by Blink>\r\nSubject: Saved\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/related; type=\"text/html\"; boundary=\"B\"\r\n\r\n--B\r\n"
                + "Content-Type: text/html\r\nContent-Transfer-Encoding: quoted-printable\r\n"
                + "Content-Location: https://example.com/\r\n\r\n<html><body><p>Caf=C3=A9 =3D menu</p></body></html>\r\n"
                + "--B\r\nContent-Type: text/css\r\nContent-Location: https://example.com/s.css\r\n\r\np{color:red}\r\n--B--\r\n");
        // content URI of the app's own FileProvider, as a file manager would send it
        HtmlViewPage page = open(FileProvider.getUriForFile(context(), "com.ixsator.htmlviewer.provider", archive));
        assertEquals(2, page.fileType);
        // The source is the decoded HTML part: =C3=A9 becomes é when read as UTF-8, and =3D
        // becomes "=".
        assertTrue(page.sourceText, page.sourceText.contains("<p>Café = menu</p>"));
        // An archive opens directly on the preview tab, and the preview loads the archive from a
        // file rather than as data.
        assertEquals(2, page.currentTab);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("view_archive_preview.mhtml"));
    }

    @Test
    public void emailShowsHeadersAndBlocksRemoteImagesUntilAllowed() throws Exception {
        HtmlViewPage page = open(Uri.fromFile(write("mail.eml", EMAIL)));
        // The e-mail preview is loaded by URL, so the test waits for that load rather than only
        // for the source text.
        waitUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        String shown = preview(page);
        assertTrue(shown, shown.contains("<div class=\"eml-subject\">Report ✓</div>"));
        assertTrue(shown.contains("<span class=\"eml-value\">Ann &lt;ann@example.com&gt;</span>"));
        assertTrue(shown.contains("Hello <b>Bob</b>"));
        // Header values are escaped, while the inline handler and the script are removed from the
        // body. The content-security policy allows only data: images, and a banner offers to load
        // remote images.
        assertFalse(shown.contains("steal") || shown.contains("<script"));
        assertTrue(shown.contains("img-src data:; "));
        assertTrue(shown.contains("Load remote images"));
        assertTrue(page.webView.getSettings().getBlockNetworkLoads());

        // Calls the page's WebViewClient directly with the banner's action link, the same call a
        // tap on that link would make inside the WebView.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "eml-action://load-remote");
        waitUntil(() -> !page.webView.getSettings().getBlockNetworkLoads());
        shown = preview(page);
        // After the action, network loads are allowed and the preview is rebuilt with http and
        // https image sources and without the banner.
        assertTrue(shown.contains("img-src data: https: http:"));
        assertFalse(shown.contains("Load remote images"));
    }

    @Test
    public void emailAttachmentOpensSharesAndSaves() throws Exception {
        HtmlViewPage page = open(Uri.fromFile(write("mail.eml", EMAIL)));
        waitUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        Activity activity = page.requireActivity();

        assertTrue(preview(page).contains("Attachments (3)"));
        // Attachment 0 is notes.txt. Its dialog has three actions, in this order: open (0), share
        // (1), save (2).
        AlertDialog dialog = tapAttachment(page, 0);
        assertEquals(3, dialog.getListView().getCount());
        clickItem(dialog, 1); // share
        // Share goes through a chooser that wraps an ACTION_SEND intent, so the inner intent is
        // read from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Attached notes", read(stream));

        clickItem(tapAttachment(page, 0), 2); // save
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("notes.txt", create.getStringExtra(Intent.EXTRA_TITLE));
        File target = new File(context().getFilesDir(), "saved-notes.txt");
        // Simulates the document picker returning a file: URI. The copy happens asynchronously, so
        // the test waits until the file exists and has all 14 bytes of "Attached notes" before
        // reading it.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitUntil(target::isFile);
        waitUntil(() -> target.length() == 14);
        assertEquals("Attached notes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // open: a PDF in the PDF viewer, an image in the image preview, text in the viewer (as untrusted)
        clickItem(tapAttachment(page, 1), 0);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("%PDF-1.4", read(pdf.getData()));
        clickItem(tapAttachment(page, 2), 0);
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("eml_attachment_image"));
        clickItem(tapAttachment(page, 0), 0);
        // Opening a text attachment creates a new viewer page. The wait checks that the active
        // page has changed and holds the attachment text, and the new page is marked untrusted.
        waitUntil(() -> HtmlViewPage.activeInstance != page && HtmlViewPage.activeInstance != null
                && HtmlViewPage.activeInstance.sourceText.equals("Attached notes"));
        assertTrue(HtmlViewPage.activeInstance.untrusted);
    }

    @Test
    public void unreadableEmailShowsWhyInThePreview() throws Exception {
        // The file is never written, so opening it fails. The source shows the app's load-error
        // string, and the preview shows the e-mail error notice.
        HtmlViewPage page = open(Uri.fromFile(new File(context().getFilesDir(), "missing.eml")));
        assertEquals(context().getString(R.string.error_loading_source), page.sourceText);
        waitUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        assertTrue(preview(page).contains("<div class=\"eml-notice eml-error\">The email could not be read.</div>"));
    }

    private String read(Uri uri) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = context().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static AlertDialog tapAttachment(HtmlViewPage page, int index) {
        // Simulates a tap on an attachment link in the preview by calling the WebViewClient with
        // the eml-attachment scheme and the index, then returns the dialog that the tap opened.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "eml-attachment://" + index);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickItem(AlertDialog dialog, int which) {
        ListView list = dialog.getListView();
        // There is no row view to pass, so null is given; the position and the id are both the
        // action index.
        list.performItemClick(null, which, which);
        idle();
    }

    @Test
    public void parserReadsAMultipartMessageWithAnAttachment() throws Exception {
        File cache = new File(context().getCacheDir(), "eml_test");
        // Read as ISO-8859-1 so every character of the fixture becomes exactly one byte, the way
        // raw message bytes arrive.
        ParsedMessage m = EmlRenderer.parseMessage(cache, EMAIL.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Report ✓", m.subject);
        assertEquals("Ann <ann@example.com>", m.from);
        assertTrue(m.html, m.html.contains("Hello <b>Bob</b>"));
        assertFalse(m.html.contains("onclick"));
        assertTrue(m.hasRemoteImages);
        // plainText is null because this message has only an HTML body part.
        assertNull(m.plainText);
        assertEquals(3, m.attachments.size());
        assertEquals("notes.txt", m.attachments.get(0).fileName);
        assertEquals(14, m.attachments.get(0).size);
        assertEquals("scan.pdf", m.attachments.get(1).fileName);
        // Attachment names fall back to attachment-N plus an extension from the type, where N is
        // the attachment's ordinal, not the part's position. Here the PNG is the third attachment.
        assertEquals("attachment-3.png", m.attachments.get(2).fileName);
        assertEquals("Attached notes", new String(Files.readAllBytes(m.attachments.get(0).file.toPath()), StandardCharsets.UTF_8));

        // alternative parts: the HTML one wins; a related cid: image is inlined, not listed as an attachment
        ParsedMessage related = EmlRenderer.parseMessage(cache, ("Subject: pic\nContent-Type: multipart/related; boundary=R\n\n"
                + "--R\nContent-Type: multipart/alternative; boundary=A\n\n--A\nContent-Type: text/plain\n\nplain version\n"
                + "--A\nContent-Type: text/html\n\n<p>rich <img src=\"cid:logo@x\"></p>\n--A--\n"
                + "--R\nContent-Type: image/png\nContent-ID: <logo@x>\nContent-Transfer-Encoding: base64\n\niVBORw==\n--R--\n")
                .getBytes(StandardCharsets.UTF_8));
        // In the nested alternative part, the HTML version is chosen over the plain one. The cid:
        // reference is replaced by a data URI built from the related part's type and base64 body,
        // so that image is neither remote nor listed as an attachment.
        assertEquals("<p>rich <img src=\"data:image/png;base64,iVBORw==\"></p>", related.html);
        assertFalse(related.hasRemoteImages);
        assertTrue(related.attachments.isEmpty());
    }

    @Test
    public void parserKeepsWhatItCanOfAMalformedMessage() {
        File cache = new File(context().getCacheDir(), "eml_test");
        // no header block at all: the whole text is the plain body
        ParsedMessage none = EmlRenderer.parseMessage(cache, " folded first\nno headers here".getBytes(StandardCharsets.UTF_8));
        assertEquals("", none.subject);
        assertEquals(" folded first\nno headers here", none.plainText);
        assertTrue(EmlRenderer.buildDocument(none, false, false).contains("(no subject)"));
        // unterminated multipart with a broken base64 attachment and no closing boundary
        ParsedMessage cut = EmlRenderer.parseMessage(cache, ("Subject: cut\nContent-Type: multipart/mixed; boundary=Q\n\n"
                + "--Q\nContent-Type: text/plain\n\nbody text\n--Q\nContent-Type: application/pdf\n"
                + "Content-Transfer-Encoding: base64\n\nJVBER!!i0x").getBytes(StandardCharsets.UTF_8));
        // The cut message still gives its text part. The PDF part, with broken base64 and no
        // closing boundary, is kept as attachment-1.pdf with a non-zero size rather than dropped.
        assertEquals("body text", cut.plainText);
        assertEquals(1, cut.attachments.size());
        assertEquals("attachment-1.pdf", cut.attachments.get(0).fileName);
        assertTrue(cut.attachments.get(0).size > 0);
        // a multipart whose boundary never appears is kept as one unnamed attachment
        ParsedMessage lost = EmlRenderer.parseMessage(cache, "Content-Type: multipart/mixed; boundary=Z\n\ntext".getBytes(StandardCharsets.UTF_8));
        assertEquals("", lost.plainText);
        assertEquals(1, lost.attachments.size());
    }

    /** Types the address into the home page's field (with a network up) and taps load. */
    private HtmlViewPage openAddress(String address) {
        // Starts with no intent, on the home page, and marks the network as available before the
        // address is typed.
        restart(null);
        online();
        home().urlInput.setText(address);
        home().loadButton.performClick();
        // Waits only for the page to exist. Callers then wait separately for the content they
        // expect.
        waitUntil(() -> HtmlViewPage.activeInstance != null);
        return HtmlViewPage.activeInstance;
    }

    private static TextView snackbarView(Activity activity, int id) {
        // Returns null until the snackbar is shown, so it can be used inside waitUntil.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void webPageIsFetchedAndItsSourceShown() throws Exception {
        String address = serve("/page.html", "text/html; charset=utf-8", "<html><head><title>T</title></head><body><h1>Served</h1></body></html>");
        HtmlViewPage page = openAddress(address);
        waitUntil(() -> page.sourceText.contains("<h1>Served</h1>"));
        assertEquals(1, page.fileType);
        assertTrue(loadedData(page.codeView).contains("&lt;h1&gt;Served&lt;/h1&gt;"));
        waitUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        // After the fetch, the preview WebView is pointed at the view-source: form of the fetched
        // address.
        assertEquals("view-source:" + address, shadowOf(page.webView).getLastLoadedUrl());
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(context());
        // The visit is also written to history asynchronously, with the address as the first
        // entry.
        waitUntil(() -> !history.getAllHistory().isEmpty());
        assertEquals(address, history.getAllHistory().get(0)[0]);
    }

    @Test
    public void addressWithoutSchemeTriesHttpsThenHttp() throws Exception {
        String address = serve("/plain.html", "text/html", "<html><body><p>Over http</p></body></html>");
        HtmlViewPage page = openAddress(address.substring("http://".length()));
        waitUntil(() -> page.sourceText.contains("<p>Over http</p>"));
        waitUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        assertEquals("view-source:" + address, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void webResourceOtherThanHtmlIsShownAsTextOrRefused() throws Exception {
        String json = serve("/data", "application/json", "{\"served\": true}");
        String image = serve("/logo", "image/png", "PNG");
        HtmlViewPage page = openAddress(json);
        waitUntil(() -> page.sourceText.equals("{\"served\": true}"));
        // A JSON response is accepted and shown as text with file type 6.
        assertEquals(6, page.fileType);

        HtmlViewPage refused = openAddress(image);
        // An image/png response is refused: a snackbar shows the cannot-display message and the
        // source stays empty.
        waitUntil(() -> snackbarView(refused.requireActivity(), SNACKBAR_TEXT) != null);
        assertEquals(context().getString(R.string.cannot_display_content),
                snackbarView(refused.requireActivity(), SNACKBAR_TEXT).getText().toString());
        assertEquals("", refused.sourceText);
    }

    @Test
    public void unreachableAddressShowsAnErrorAndRetryLoadsIt() throws Exception {
        // Binding to port 0 gets a free port. Closing the socket right away leaves nothing
        // listening there, so the first load is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        String address = "http://127.0.0.1:" + port + "/later.html";
        HtmlViewPage page = openAddress(address);
        waitUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        // On a refused connection the address is handed to the WebView, and a snackbar shows the
        // connection-refused message.
        assertEquals(address, shadowOf(page.webView).getLastLoadedUrl());
        Activity activity = page.requireActivity();
        assertEquals(context().getString(R.string.connection_refused),
                snackbarView(activity, SNACKBAR_TEXT).getText().toString());

        // A server is assigned to the shared server field and started on the same port before
        // serve registers the page. The retry action in the snackbar then reaches it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
        serve("/later.html", "text/html", "<html><body>Back online</body></html>");
        snackbarView(activity, SNACKBAR_ACTION).performClick();
        waitUntil(() -> page.sourceText.contains("Back online"));
    }

    @Test
    public void challengeAndRefusedPagesGoToTheWebView() throws Exception {
        String challenge = serve("/check", "text/html", "<html><head><title>Just a moment...</title></head><body>cf-chl</body></html>");
        // A -1 length in sendResponseHeaders means the 404 is sent with no body.
        server.createContext("/gone", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        String gone = challenge.replace("/check", "/gone");
        for (String address : new String[] {challenge, gone}) {
            HtmlViewPage page = openAddress(address);
            // Both the challenge page and the 404 are handed to the WebView by address, and the
            // source is left empty while the WebView works on them.
            waitUntil(() -> address.equals(shadowOf(page.webView).getLastLoadedUrl()));
            assertEquals("", page.sourceText);
            // the WebView never gets past the check here: after 15 s the app gives up on it
            ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
            if (address.equals(challenge)) {
                assertTrue(page.sourceText.contains("cf-chl"));
            } else {
                assertEquals(context().getString(R.string.too_many_redirects),
                        snackbarView(page.requireActivity(), SNACKBAR_TEXT).getText().toString());
            }
        }
    }
}
