package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.os.Binder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import app.viewer.FileOpenUtils;
import app.viewer.HistoryDatabaseHelper;
import app.viewer.ViewerCallback;
import app.viewer.WordConverterHelper;
import app.viewer.RecentFileEntry;

public class HomeTest extends AppTest {

    // ---- helpers ----

    private NavHostFragment homeHost;

    /** The home page's navigation (page 0's graph), which stays when FirstFragment is replaced. */
    private NavController nav() {
        if (homeHost == null) {
            MainActivity.forEachFragment(controller.get().getSupportFragmentManager(), f -> {
                if (f instanceof NavHostFragment
                        && ((NavHostFragment) f).getNavController().getGraph().getId() == R.id.nav_home) {
                    homeHost = (NavHostFragment) f;
                }
            });
        }
        return homeHost.getNavController();
    }

    /** The arguments of the screen the home page's navigation shows now. */
    private Bundle shownArgs() {
        return nav().getCurrentBackStackEntry().getArguments();
    }

    private boolean viewerShown() {
        return nav().getCurrentDestination().getId() == R.id.htmlViewFragment;
    }

    /** Starts the app again (a new activity) after the previous one is closed. */
    private MainActivity restart(Intent intent) {
        controller.close();
        homeHost = null;
        return startMain(intent);
    }

    private File write(String name, byte[] content) throws Exception {
        File file = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private File write(String name, String content) throws Exception {
        return write(name, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Another app's documents, as a picker hands them out: content://test.documents/NAME, with the
     * display name NAME, a MIME type, and the file's bytes (a missing file can't be opened).
     */
    public static class Documents extends ContentProvider {
        static final Map<String, String> types = new HashMap<>();
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return types.get(uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Uri document(String name, String mimeType, byte[] content) throws Exception {
        if (Documents.dir == null || !Documents.dir.getPath().startsWith(context().getFilesDir().getPath())) {
            Documents.dir = new File(context().getFilesDir(), "other-app");
            Documents.dir.mkdirs();
            Documents.types.clear();
            Robolectric.setupContentProvider(Documents.class, "test.documents");
        }
        Documents.types.put(name, mimeType);
        if (content != null) {
            try (FileOutputStream out = new FileOutputStream(new File(Documents.dir, name))) {
                out.write(content);
            }
        }
        return Uri.parse("content://test.documents/" + name);
    }

    private Uri document(String name, String mimeType, String content) throws Exception {
        return document(name, mimeType, content == null ? null : content.getBytes(StandardCharsets.UTF_8));
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts the activity's window shows. */
    private List<String> shownTexts() {
        List<String> out = new ArrayList<>();
        collectTexts(controller.get().getWindow().getDecorView(), out);
        return out;
    }

    private View homeView(int id) {
        return home().getView().findViewById(id);
    }

    private void click(int id) {
        homeView(id).performClick();
        idle();
    }

    // ---- load a URL ----

    @Test
    public void typedUrlOpensTheViewerWithThePageSource() throws Exception {
        String url = serve("/page.html", "text/html", "<html><body><p>Served by the test</p></body></html>");
        startMain();
        home().urlInput.setText(url);
        // no network: the message, no navigation
        click(R.id.loadButton);
        assertFalse(viewerShown());
        assertTrue(shownTexts().contains("No internet connection."));
        online();
        click(R.id.loadButton);
        assertTrue(viewerShown());
        assertEquals(url, shownArgs().getString("website"));
        waitUntil(() -> HtmlViewPage.activeInstance != null
                && HtmlViewPage.activeInstance.sourceText.contains("Served by the test"));
    }

    @Test
    public void enterInTheUrlBoxChecksTheAddress() {
        online();
        startMain();
        // malformed: the message, no navigation
        home().urlInput.setText("not an address");
        home().urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertFalse(viewerShown());
        assertTrue(shownTexts().toString(), shownTexts().contains("Enter a valid web address."));
        // without a scheme: https is put in front
        home().urlInput.setText("127.0.0.1:9/x");
        home().urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertTrue(viewerShown());
        assertEquals("https://127.0.0.1:9/x", shownArgs().getString("website"));
    }

    @Test
    public void validUrlRules() {
        String[] valid = {"http://a", "HTTPS://x", "file:///sdcard/a.html", "example.com", "localhost:8080/p",
                "sub.example.org/path?q#f"};
        String[] invalid = {null, "", "   ", "example", ".example.com", "example.com.", "a..b", "exa mple.com",
                ":80", "ftp://example"};
        for (String s : valid) {
            assertTrue(s, FileOpenUtils.isValidUrl(s));
        }
        for (String s : invalid) {
            assertFalse(s, FileOpenUtils.isValidUrl(s));
        }
    }

    // ---- open a file ----

    @Test
    public void pickedFileOpensInTheViewerAndJoinsTheRecentFiles() throws Exception {
        Uri picked = document("notes.md", "text/markdown", "# Notes\n");
        MainActivity main = startMain();
        click(R.id.menuButton);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(this::viewerShown);
        assertEquals(picked.toString(), shownArgs().getString("from_file"));
        assertEquals("MARKDOWN", shownArgs().getString("file_type"));
        RecentFileEntry first = FileOpenUtils.loadRecentFiles(context()).get(0);
        assertEquals(picked.toString(), first.uri);
        assertEquals("notes.md", first.name);
    }

    @Test
    public void viewIntentRoutesByType() throws Exception {
        // HTML: the cached copy opens in the home viewer
        File html = write("page.html", "<html><body>x</body></html>");
        startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(html)));
        waitUntil(this::viewerShown);
        assertTrue(shownArgs().getString("from_file"), shownArgs().getString("from_file").endsWith("/opened_files/page.html"));
        assertEquals("HTML", shownArgs().getString("file_type"));
        assertEquals(Uri.fromFile(html).toString(), FileOpenUtils.loadRecentFiles(context()).get(0).uri);

        // no name to go by: the bytes tell it is HTML, and the copy gets the extension
        File unnamed = write("download", "<!DOCTYPE html><html><body>y</body></html>");
        restart(new Intent(Intent.ACTION_VIEW, Uri.fromFile(unnamed)));
        waitUntil(this::viewerShown);
        assertTrue(shownArgs().getString("from_file"), shownArgs().getString("from_file").endsWith("/opened_files/opened_file.html"));

        // PDF and Word: their own activities, with the original URI
        File pdf = write("doc.pdf", "%PDF-1.4\n");
        MainActivity main = restart(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), started.getData());

        File word = write("letter.docx", "PK");
        MainActivity main2 = restart(new Intent(Intent.ACTION_VIEW, Uri.fromFile(word)));
        waitUntil(() -> shadowOf(main2).peekNextStartedActivity() != null);
        started = shadowOf(main2).getNextStartedActivity();
        assertEquals(WordViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(word), started.getData());

        // image: the system offers the app for it, and it opens in the image preview
        File png = write("photo.png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 0});
        Intent image = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(png), "image/png");
        assertEquals(MainActivity.class.getName(), context().getPackageManager().resolveActivity(image, 0).activityInfo.name);
        restart(image);
        waitUntil(() -> home().getChildFragmentManager().findFragmentByTag("opened_image") != null);
    }

    // ---- shared text and OPEN_RECENT ----

    @Test
    public void sharedTextUrlFillsTheUrlBox() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://127.0.0.1/shared");
        startMain(send);
        assertEquals("https://127.0.0.1/shared", home().urlInput.getText().toString());
        restart(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words"));
        assertEquals("", home().urlInput.getText().toString());
    }

    @Test
    public void openRecentOpensThatFile() throws Exception {
        Uri uri = document("recent.html", "text/html", "<html><body>r</body></html>");
        startMain(new Intent("com.ixsator.htmlviewer.action.OPEN_RECENT")
                .putExtra("com.ixsator.htmlviewer.extra.RECENT_URI", uri.toString())
                .putExtra("com.ixsator.htmlviewer.extra.RECENT_NAME", "recent.html"));
        waitUntil(this::viewerShown);
        assertEquals(uri.toString(), shownArgs().getString("from_file"));
        assertEquals("HTML", shownArgs().getString("file_type"));
    }

    // ---- paste HTML ----

    @Test
    public void pastedHtmlOpensInTheViewer() throws Exception {
        StringBuilder longHtml = new StringBuilder("<html><body>");
        while (longHtml.length() < 20000) {
            longHtml.append("<p>long paste</p>");
        }
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "<p>pasted</p>"));
        startMain();
        assertEquals(View.VISIBLE, homeView(R.id.pasteButton).getVisibility());
        // short HTML goes in the arguments, HTML too long for them through a cache file
        for (String html : new String[] {"<p>pasted</p>", longHtml.toString()}) {
            cm.setPrimaryClip(ClipData.newPlainText("", html));
            click(R.id.pasteButton);
            assertTrue(viewerShown());
            boolean tooLong = html.length() > 16000;
            assertEquals(tooLong ? null : html, shownArgs().getString("raw_html"));
            String spill = shownArgs().getString("raw_html_file");
            assertEquals(tooLong, spill != null);
            if (tooLong) {
                assertEquals(html, new String(java.nio.file.Files.readAllBytes(new File(spill).toPath()), StandardCharsets.UTF_8));
            }
            waitUntil(() -> HtmlViewPage.activeInstance != null && HtmlViewPage.activeInstance.sourceText.contains(html));
            nav().popBackStack();
            idle();
        }
    }

    // ---- QR code ----

    @Test
    public void scannedCodeFillsTheUrlBox() {
        startMain();
        // the scan is closed without a code: the box stays as it is
        click(R.id.primary_fab);
        assertEquals("", home().urlInput.getText().toString());
        // a code too long for the box: the message, the box stays as it is
        GmsBarcodeScanning.nextCode = "https://127.0.0.1/" + "x".repeat(4100);
        click(R.id.primary_fab);
        assertEquals("", home().urlInput.getText().toString());
        assertTrue(shownTexts().contains("The scanned code is too long for the address box."));
        GmsBarcodeScanning.nextCode = "https://127.0.0.1/qr";
        click(R.id.primary_fab);
        assertEquals("https://127.0.0.1/qr", home().urlInput.getText().toString());
    }

    // ---- recent list ----

    @Test
    public void recentListShowsFilesAndPagesNewestFirst() throws Exception {
        FileOpenUtils.addToRecentFiles(context(), Uri.fromFile(write("old.html", "<p>o</p>")), "old.html");
        Thread.sleep(5);
        new HistoryDatabaseHelper(context()).saveAddress(new ViewerCallback(3, "https://127.0.0.1/visited"));
        Thread.sleep(5);
        File newer = write("new.html", "<p>n</p>");
        FileOpenUtils.addToRecentFiles(context(), Uri.fromFile(newer), "new.html");
        startMain();
        RecyclerView list = (RecyclerView) homeView(R.id.recent_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        assertEquals(List.of("new.html", "127.0.0.1/visited", "old.html"), rows);
        list.getChildAt(0).performClick();
        waitUntil(this::viewerShown);
        assertEquals(Uri.fromFile(newer).toString(), shownArgs().getString("from_file"));
    }

    @Test
    public void suggestionsFromTheHistoryFillAndOpenTheUrlBox() throws Exception {
        String visited = serve("/visited", "text/html", "<html><body>v</body></html>");
        new HistoryDatabaseHelper(context()).saveAddress(new ViewerCallback(3, visited));
        online();
        startMain();
        AutoCompleteTextView box = home().urlInput;
        box.requestFocus();
        box.setText("visit");
        waitUntil(() -> box.getAdapter().getCount() > 0);
        assertEquals(visited, box.getAdapter().getItem(0));
        // Robolectric's window reports itself gone, so the framework won't open the list itself
        box.showDropDown();
        idle();
        Field popupField = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popupField.setAccessible(true);
        ListPopupWindow dropDown = (ListPopupWindow) popupField.get(box);
        assertTrue("drop-down shown " + box.isPopupShowing() + " list " + dropDown.getListView(), dropDown.performItemClick(0));
        idle();
        assertEquals(visited, box.getText().toString());
        assertTrue(viewerShown());
        assertEquals(visited, shownArgs().getString("website"));
    }

    // ---- new file from the clipboard (premium) ----

    @Test
    public void newFileFromTheClipboardIsPremium() throws Exception {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "<h2>from the clipboard</h2>"));
        startMain();
        click(R.id.progressButton);
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertNotNull(paywall.findViewById(R.id.paywall_subscribe));
        assertFalse(viewerShown());
        paywall.dismiss();
        idle();

        purchase();
        click(R.id.progressButton);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        ListView items = choice.getListView();
        items.performItemClick(null, 1, 1);
        idle();
        assertTrue(viewerShown());
        assertEquals("<h2>from the clipboard</h2>", shownArgs().getString("raw_html"));
    }

    // ---- files that can't be shown or read ----

    @Test
    public void pickedFileThatCannotBeShownGivesItsMessage() throws Exception {
        MainActivity main = startMain();
        Object[][] cases = {
                // name, MIME type, content (null: can't be read), message
                {"blob", "application/octet-stream", new byte[] {1, 0, 2, 0}, "blob is not a file type this app can show."},
                {"missing", "text/plain", null, "missing could not be read."},
        };
        for (Object[] c : cases) {
            Uri picked = document((String) c[0], (String) c[1], (byte[]) c[2]);
            click(R.id.menuButton);
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
            waitUntil(() -> shownTexts().contains(c[3]));
            assertFalse(viewerShown());
            assertTrue(FileOpenUtils.loadRecentFiles(context()).isEmpty());
        }
    }

    @Test
    public void recentFileThatIsGoneOffersToSelectItAgain() throws Exception {
        Uri gone = document("gone.html", "text/html", (String) null);
        FileOpenUtils.addToRecentFiles(context(), gone, "gone.html");
        MainActivity main = startMain(new Intent("com.ixsator.htmlviewer.action.OPEN_RECENT")
                .putExtra("com.ixsator.htmlviewer.extra.RECENT_URI", gone.toString())
                .putExtra("com.ixsator.htmlviewer.extra.RECENT_NAME", "gone.html"));
        waitUntil(() -> shownTexts().contains("This file can no longer be opened. Select it again."));
        View action = controller.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Select", ((TextView) action).getText().toString());
        action.performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Uri again = document("found.html", "text/html", "<p>f</p>");
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(again));
        waitUntil(this::viewerShown);
        assertEquals(again.toString(), shownArgs().getString("from_file"));
        List<RecentFileEntry> recent = FileOpenUtils.loadRecentFiles(context());
        assertEquals(1, recent.size());
        assertEquals(again.toString(), recent.get(0).uri);
    }

    // ---- widget ----

    @Test
    public void widgetListsRecentFilesAndARowOpensIt() throws Exception {
        Uri older = document("older.html", "text/html", "<p>o</p>");
        FileOpenUtils.addToRecentFiles(context(), older, "older.html");
        Thread.sleep(5);
        Uri newest = document("newest.html", "text/html", "<p>n</p>");
        FileOpenUtils.addToRecentFiles(context(), newest, "newest.html");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        // views made inside a widget host view, as the launcher does (a list needs that)
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(RecentFilesWidgetProvider.class, R.layout.widget_recent_files);
        View widget = widgets.getViewFor(id);
        ListView list = widget.findViewById(R.id.widget_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // a row as the launcher's list adapter makes it: the factory's views, marked as a list row
        RemoteViews rowViews = (RemoteViews) list.getAdapter().getItem(0);
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = rowViews.apply(context(), list);
        Method assignParent = View.class.getDeclaredMethod("assignParent", ViewParent.class);
        assignParent.setAccessible(true);
        assignParent.invoke(row, list);
        assertEquals("newest.html", ((TextView) row.findViewById(R.id.widget_item_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ixsator.htmlviewer.action.OPEN_RECENT", opened.getAction());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(newest.toString(), opened.getStringExtra("com.ixsator.htmlviewer.extra.RECENT_URI"));
    }

    // ---- quick-settings tile ----

    /** The system's quick-settings host as the tile service sees it: hands out the tile, records starts. */
    private final List<PendingIntent> tileStarts = new ArrayList<>();

    private OpenLastFileTileService bindTile() {
        Binder binder = new Binder();
        Tile shown = new Tile();
        IQSService host = (IQSService) Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[] {IQSService.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "getTile":
                            return shown;
                        case "startActivity":
                            tileStarts.add((PendingIntent) args[1]);
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        binder.attachInterface(host, IQSService.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(TileService.EXTRA_SERVICE, binder);
        extras.putBinder(TileService.EXTRA_TOKEN, new Binder());
        OpenLastFileTileService tile = Robolectric.buildService(OpenLastFileTileService.class,
                new Intent(TileService.ACTION_QS_TILE).putExtras(extras)).create().bind().get();
        // Robolectric makes the tile on its first use, unsynchronized: make it here, before the
        // service's worker thread asks for it too and may get another one.
        tile.getQsTile();
        tile.onStartListening();
        return tile;
    }

    @Test
    public void tileOpensTheLastFileElseTheApp() throws Exception {
        OpenLastFileTileService tile = bindTile();
        waitUntil(() -> tile.getQsTile().getSubtitle() != null);
        assertEquals("No recent file", tile.getQsTile().getSubtitle().toString());
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getQsTile().getState());
        tile.onClick();
        Intent opened = shadowOf(tileStarts.get(0)).getSavedIntent();
        assertNull(opened.getAction());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        Uri last = document("a_rather_long_document_name.html", "text/html", "<p>l</p>");
        FileOpenUtils.addToRecentFiles(context(), last, "a_rather_long_document_name.html");
        tile.onStartListening();
        waitUntil(() -> "a_rather_l\u2026.html".equals(String.valueOf(tile.getQsTile().getSubtitle())));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        opened = shadowOf(tileStarts.get(1)).getSavedIntent();
        assertEquals("com.ixsator.htmlviewer.action.OPEN_RECENT", opened.getAction());
        assertEquals(last.toString(), opened.getStringExtra("com.ixsator.htmlviewer.extra.RECENT_URI"));
    }

    // ---- rules ----

    @Test
    public void typeDetectionByNameMimeTypeAndContent() {
        Object[][] byName = {{"a.HTML", 1}, {"a.mht", 2}, {"m.eml", 3}, {"s.css", 4}, {"x.mjs", 5}, {"d.jsonc", 6},
                {"f.xml", 7}, {"r.markdown", 8}, {"i.svg", 9}, {"t.tsv", 10}, {"c.yaml", 11}, {".gitignore", 12},
                {"p.webp", 13}, {"p.PDF", 14}, {"w.doc", 15}, {"noext", 16}, {null, 16}};
        for (Object[] c : byName) {
            assertEquals(String.valueOf(c[0]), c[1], WordConverterHelper.getFormatForFileName((String) c[0]));
        }
        Object[][] byMime = {{"TEXT/HTML", 1}, {"application/x-mimearchive", 2}, {"message/rfc822", 3},
                {"application/x-javascript", 5}, {"text/json", 6}, {"application/xml", 7}, {"text/x-markdown", 8},
                {"image/svg+xml", 9}, {"text/tab-separated-values", 10}, {"application/yaml", 11},
                {"text/x-c", 12}, {"text/html; charset=utf-8", 12}, {"image/png", 13}, {"application/pdf", 14},
                {"application/msword", 15}, {"application/octet-stream", 16}, {null, 16}};
        for (Object[] c : byMime) {
            assertEquals(String.valueOf(c[0]), c[1], WordConverterHelper.getFormatForMimeType((String) c[0]));
        }
        Object[][] byContent = {{"\uFEFF<!DOCTYPE html><html>", 1}, {"  \n<HTML>", 1}, {"<svg xmlns='x'/>", 9},
                {"<?xml version='1.0'?><svg/>", 9}, {"<?xml version='1.0'?><a/>", 7}, {"%PDF-1.7", 14},
                {"From: a@b\r\nSubject: hi\r\n\r\nbody", 3},
                {"Content-Type: multipart/related;\r\n boundary=x\r\n\r\n--x", 2},
                {"From a@b Mon Jan 1\nmessage-id: <1@b>\n\nbody", 3}, {"X-Other: 1\n\nbody", 12},
                {"plain words", 12}, {"a\u0000b", 16}, {"\u0001\u0002\u0003 mostly control", 16}};
        for (Object[] c : byContent) {
            byte[] bytes = ((String) c[0]).getBytes(StandardCharsets.UTF_8);
            assertEquals((String) c[0], c[1], WordConverterHelper.detectFormatFromBytes(bytes.length, bytes));
        }
        byte[] utf16 = {(byte) 0xFF, (byte) 0xFE, '<', 0, 'p', 0};
        assertEquals(12, WordConverterHelper.detectFormatFromBytes(utf16.length, utf16));
        assertEquals(16, WordConverterHelper.detectFormatFromBytes(0, new byte[0]));
    }

    @Test
    public void detectFileTypeChecksUnclearMimeTypesAgainstTheBytes() throws Exception {
        Object[][] cases = {
                // MIME type, content, type
                {"text/html", "not even html", 1},           // a clear MIME type is trusted
                {"text/plain", "<!DOCTYPE html><p>", 1},      // text: the bytes decide
                {"application/octet-stream", "%PDF-1.4", 14}, // unknown: the bytes decide
                {"text/plain", "", 12},                       // empty: text
                {"text/plain", null, 0},                      // unreadable
        };
        int i = 0;
        for (Object[] c : cases) {
            Uri uri = document("doc" + i++, (String) c[0], (String) c[1]);
            assertEquals(c[0] + " " + c[1], c[2], FirstFragment.detectFileType(context(), uri));
        }
    }

    @Test
    public void recentFilesKeepNewestFirstWithoutRepeatsUpToAHundred() {
        Context ctx = context();
        for (int i = 0; i < 105; i++) {
            FileOpenUtils.addToRecentFiles(ctx, Uri.parse("content://p/doc" + i), "doc" + i);
        }
        FileOpenUtils.addToRecentFiles(ctx, Uri.parse("content://p/doc50"), "doc50");
        List<RecentFileEntry> recent = FileOpenUtils.loadRecentFiles(ctx);
        assertEquals(100, recent.size());
        assertEquals("content://p/doc50", recent.get(0).uri);
        assertEquals("content://p/doc104", recent.get(1).uri);
        assertEquals(1, recent.stream().filter(e -> e.uri.equals("content://p/doc50")).count());

        FileOpenUtils.removeRecentFile(ctx, "content://p/doc104");
        assertEquals("content://p/doc103", FileOpenUtils.loadRecentFiles(ctx).get(1).uri);
        assertEquals(99, FileOpenUtils.loadRecentFiles(ctx).size());

        // a blank name comes from the end of the path; private mode records nothing
        FileOpenUtils.addToRecentFiles(ctx, Uri.parse("content://p/tree/primary%3Adocs%2Fa.html"), " ");
        assertEquals("a.html", FileOpenUtils.loadRecentFiles(ctx).get(0).name);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("private_mode", true).commit();
        FileOpenUtils.addToRecentFiles(ctx, Uri.parse("content://p/secret"), "secret");
        assertEquals("a.html", FileOpenUtils.loadRecentFiles(ctx).get(0).name);
    }

    @Test
    public void recentListSkipsFacebookAndShowsAtMostSeven() {
        for (int i = 0; i < 3; i++) {
            FileOpenUtils.addToRecentFiles(context(), Uri.parse("content://p/f" + i + ".html"), "f" + i + ".html");
        }
        HistoryDatabaseHelper history = new HistoryDatabaseHelper(context());
        for (String site : new String[] {"https://a.example", "https://www.FaceBook.com/x", "https://b.example", "https://c.example"}) {
            history.saveAddress(new ViewerCallback(3, site));
        }
        startMain();
        assertEquals(6, ((RecyclerView) homeView(R.id.recent_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, homeView(R.id.empty_view).getVisibility());
        FileOpenUtils.addToRecentFiles(context(), Uri.parse("content://p/f3.html"), "f3.html");
        FileOpenUtils.addToRecentFiles(context(), Uri.parse("content://p/f4.html"), "f4.html");
        restart(null);
        assertEquals(7, ((RecyclerView) homeView(R.id.recent_list)).getAdapter().getItemCount());
        // nothing recent: the empty view instead of the list
        PreferenceManager.getDefaultSharedPreferences(context()).edit().remove("recent_files_v1").commit();
        context().deleteDatabase("HistoryDB");
        restart(null);
        assertEquals(View.GONE, homeView(R.id.recent_list).getVisibility());
        assertEquals(View.VISIBLE, homeView(R.id.empty_view).getVisibility());
    }
}
