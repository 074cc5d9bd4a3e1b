/*
 * Robolectric tests for HtmlViewPage, the viewer opened when a file comes in through an
 * ACTION_VIEW intent or an address is loaded from the home page. open and load reach the page by
 * those two routes and wait on HtmlViewPage.activeInstance, a static the page sets, until it holds
 * the expected source. The tests then drive the page's toolbar, its source, editor and preview
 * tabs, find in page, the options popup and the element inspector bridge. They read back what the
 * WebViews were given through Robolectric's WebView shadow. Tests that use the editor tab call
 * purchase first, because an unpaid tap on that tab falls back to the source tab.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.viewer.ElementInspector;

/** The HTML viewer page (HtmlViewPage), reached from the app's start. */
public class ViewerTest extends AppTest {
    /**
     * Two lines, 94 bytes and five elements (html, head, title, body, p) are the figures the stats
     * line shows; "Hello hello" gives the two matches the find tests count for both "hello" and
     * "ll".
     */
    private static final String PAGE = "<html><head><title>T</title></head>\n"
            + "<body><p class=\"intro\">Hello hello world</p></body></html>";

    // ---- how the app gets there -------------------------------------------------------------

    /** Opens a file the test makes, as another app does: an ACTION_VIEW intent to MainActivity. */
    private HtmlViewPage open(String name, String content) throws Exception {
        // Loops in the save-as and format tests open several files one after another; closing the
        // old activity and clearing activeInstance keeps the wait below from ending on the
        // previous page.
        if (controller != null) {
            controller.close();
            controller = null;
            HtmlViewPage.activeInstance = null;
        }
        File file = new File(context().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // Waiting until the stats line is filled in as well means it has been computed before any
        // test reads infoText.
        waitUntil(() -> HtmlViewPage.activeInstance != null && HtmlViewPage.activeInstance.sourceText.equals(content)
                && HtmlViewPage.activeInstance.infoText.getText().length() > 0);
        return HtmlViewPage.activeInstance;
    }

    /** Types an address into the home page's URL box and presses load. */
    private HtmlViewPage load(String url) {
        startMain();
        online();
        // The page is reached only after the load button is pressed; the wait below ends as soon
        // as the new page holds any source.
        home().urlInput.setText(url);
        home().getView().findViewById(R.id.loadButton).performClick();
        waitUntil(() -> HtmlViewPage.activeInstance != null && !HtmlViewPage.activeInstance.sourceText.isEmpty());
        return HtmlViewPage.activeInstance;
    }

    /** The editor's word wrap setting off: sora's word-wrap layout can't measure text under Robolectric. */
    private void noWordWrap() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("editor_word_wrap", false).commit();
    }

    private static void click(View view) {
        // Asserting visibility first makes a tap on a hidden control fail the test; performClick
        // on its own would still run the listener.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    private static void selectTab(HtmlViewPage page, int tab) {
        // Clicking the tab's own view goes through the page's tab listener, which can refuse the
        // switch, as the unpaid editor test shows.
        page.tabLayout.getTabAt(tab).view.performClick();
        idle();
    }

    /** The page's options popup, opened from its toolbar item. */
    private View openPopup(HtmlViewPage page) {
        // The menu item is clicked through the activity, so the page's options-item handling opens
        // the popup.
        shadowOf(controller.get()).clickMenuItem(R.id.action_view_options);
        idle();
        assertTrue(page.zoomPopup.isShowing());
        return page.zoomPopup.getContentView();
    }

    /** The text of the snackbar showing in the page, or null. */
    private static String snackbar(HtmlViewPage page) {
        idle();
        View text = page.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is showing in the page's view tree.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null while the clipboard is empty, which lets waitUntil poll until a copy lands.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private static String codeShown(WebView view) {
        // The HTML last handed to the WebView through loadDataWithBaseURL, that is, what the page
        // asked it to show.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Opens find in the page's toolbar and types (or submits) the query. */
    private static void find(HtmlViewPage page, String query, boolean submit) {
        // The search view is expanded only once, so repeated calls keep it open and just replace
        // the query.
        if (!page.searchItem.isActionViewExpanded()) {
            page.searchItem.expandActionView();
            idle();
        }
        // With submit false the query is only typed and any count waits for the typing delay; with
        // true it is submitted at once.
        page.searchView.setQuery(query, submit);
        idle();
    }

    /** Lets the 300 ms find-as-you-type delay pass. */
    private static void afterTypingDelay() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static String count(HtmlViewPage page) {
        return page.searchCountText.getText().toString();
    }

    /** What the WebView's own find engine (absent under Robolectric) reports to the page's listener. */
    private static void engineFound(WebView view, int activeOrdinal, int matches) throws Exception {
        // Reads the listener the page registered on the WebView from WebView's private
        // mFindListener field and calls it as the engine would, with counting marked done.
        Field field = WebView.class.getDeclaredField("mFindListener");
        field.setAccessible(true);
        ((WebView.FindListener) field.get(view)).onFindResultReceived(activeOrdinal, matches, true);
        idle();
    }

    // ---- the toolbar --------------------------------------------------------------------------

    @Test
    public void viewerToolbarStandsInForTheMainToolbarUntilBack() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        MainActivity activity = controller.get();
        View mainToolbar = activity.findViewById(R.id.toolbar);
        MaterialToolbar pageToolbar = page.getView().findViewById(R.id.viewer_toolbar);
        // While the viewer is shown, the main toolbar is gone and the page's own toolbar carries
        // the file name as its title.
        assertEquals(View.GONE, mainToolbar.getVisibility());
        assertTrue(pageToolbar.isShown());
        assertEquals("page.html", pageToolbar.getTitle().toString());

        // Back through the navigation button closes the page, clears activeInstance and returns to
        // home without finishing the activity.
        click(navigationButton(pageToolbar));
        assertNull(HtmlViewPage.activeInstance);
        assertFalse(activity.isFinishing());
        assertTrue(home().getView().isShown());
        assertEquals(View.VISIBLE, mainToolbar.getVisibility());
        // Setting a title through the support action bar after back shows that the main toolbar is
        // the action bar again.
        activity.getSupportActionBar().setTitle("Home");
        assertEquals("Home", ((MaterialToolbar) mainToolbar).getTitle().toString());
    }

    private static View navigationButton(MaterialToolbar toolbar) {
        // The navigation button is a child view with no id of its own, so it is matched by the
        // toolbar's navigation content description.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                return child;
            }
        }
        throw new AssertionError("no navigation button");
    }

    // ---- the three tabs ------------------------------------------------------------------

    @Test
    public void sourceTabShowsTheCodeAndPreviewTabRendersThePage() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        assertTrue(page.codeView.isShown());
        // The source tab shows the page as escaped text inside a code element of class html, ready
        // for highlighting.
        waitUntil(() -> codeShown(page.codeView).contains("<code class='html'>"));
        assertTrue(codeShown(page.codeView).contains("&lt;p class=\"intro\"&gt;Hello hello world&lt;/p&gt;"));
        // the highlight.js script and style sheet that the page loads are in the app's assets
        Matcher asset = Pattern.compile("file:///android_asset/([^']+)").matcher(codeShown(page.codeView));
        // Two asset URLs must be present in the loaded HTML; opening each one throws if the asset
        // is missing from the app.
        for (int found = 0; found < 2; found++) {
            assertTrue(asset.find());
            page.requireContext().getAssets().open(asset.group(1)).close();
        }

        // Tab 2 is the preview, which loads the page's HTML unescaped into the other WebView.
        selectTab(page, 2);
        assertEquals(2, page.currentTab);
        assertFalse(page.codeView.isShown());
        assertTrue(page.webView.isShown());
        assertTrue(codeShown(page.webView).contains("<p class=\"intro\">Hello hello world</p>"));
    }

    @Test
    public void editorTabUnpaidGoesBackToSourceAndShowsThePaywall() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        selectTab(page, 1);
        // Without a purchase, the editor tab is refused: the current tab and the selected tab both
        // stay at 0 and the editor stays hidden.
        assertEquals(0, page.currentTab);
        assertEquals(0, page.tabLayout.getSelectedTabPosition());
        assertFalse(page.codeEditor.isShown());
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertNotNull(paywall.findViewById(2131362702));
    }

    @Test
    public void editorTabAfterPurchaseEditsWhatThePreviewShows() throws Exception {
        noWordWrap();
        HtmlViewPage page = open("page.html", PAGE);
        purchase();
        selectTab(page, 1);
        assertEquals(1, page.currentTab);
        assertTrue(page.codeEditor.isShown());
        assertEquals(PAGE, page.codeEditor.getText().toString());

        page.codeEditor.getText().replace(0, 0, 0, 6, "<div>");
        selectTab(page, 2);
        assertTrue(codeShown(page.webView).contains("<div><head><title>T</title>"));
        // the source tab shows the edit, and copying it takes the edit too
        selectTab(page, 0);
        // Copying from the source tab takes the edited text, not the file as it was opened.
        click(page.sourceActions.findViewById(R.id.btn_source_copy));
        waitUntil(() -> clipboard() != null);
        assertTrue(clipboard().startsWith("<div><head><title>T</title>"));
    }

    // ---- find in page --------------------------------------------------------------------

    @Test
    public void findAsYouTypeCountsMatchesAndStepsUpAndDown() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        purchase();
        selectTab(page, 1);
        find(page, "hello", false);
        // Right after typing there is no count; it appears only once the 300 ms delay has passed.
        assertEquals("", count(page));
        afterTypingDelay();
        assertEquals("1 of 2", count(page));
        assertTrue(page.searchPanel.isShown());

        // Stepping wraps around: down from 2 of 2 goes back to 1 of 2, and up from 1 of 2 goes to
        // 2 of 2.
        click(page.searchDownButton);
        assertEquals("2 of 2", count(page));
        click(page.searchDownButton);
        assertEquals("1 of 2", count(page));
        click(page.searchUpButton);
        assertEquals("2 of 2", count(page));

        // An empty query clears the count and hides the search panel.
        find(page, "", false);
        assertEquals("", count(page));
        assertFalse(page.searchPanel.isShown());
    }

    @Test
    public void findOnSubmitInTheSourceTabShowsTheWebViewCount() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        find(page, "hello", true);
        // The engine reports a 0-based active ordinal, so 0 of 2 matches is shown as "1 of 2".
        engineFound(page.codeView, 0, 2);
        assertEquals("1 of 2", count(page));
        assertTrue(page.searchPanel.isShown());
        click(page.searchDownButton);
        assertEquals("2 of 2", count(page));

        find(page, "absent", true);
        // Zero matches leave no count and hide the panel, and a no-matches snackbar is shown
        // instead.
        engineFound(page.codeView, 0, 0);
        assertEquals("", count(page));
        assertFalse(page.searchPanel.isShown());
        assertEquals(page.getString(R.string.sheet_no_matches), snackbar(page));
    }

    @Test
    public void findAsYouTypeNeedsTwoLettersAndADocumentOfAtMost256KiB() throws Exception {
        noWordWrap();
        HtmlViewPage page = open("page.html", PAGE);
        purchase();
        selectTab(page, 1);
        EditText box = page.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        find(page, "x".repeat(1200), false);
        // 1200 characters are typed, but the box keeps only the first 1000.
        assertEquals(1000, box.getText().length());

        // A single letter starts no search; two letters ("ll") find both matches.
        find(page, "h", false);
        afterTypingDelay();
        assertEquals("", count(page));
        find(page, "ll", false);
        afterTypingDelay();
        assertEquals("1 of 2", count(page));

        page.searchItem.collapseActionView();
        // 262144 characters (256 KiB) plus the page's text put the document over the limit, so
        // typing gives no count, while submitting still counts "1 of 2".
        page.codeEditor.getText().insert(0, 0, "x".repeat(262144));
        find(page, "hello", false);
        afterTypingDelay();
        assertEquals("", count(page));
        find(page, "hello", true);
        assertEquals("1 of 2", count(page));
    }

    // ---- zoom popup ----------------------------------------------------------------------

    @Test
    public void zoomPopupEnlargesShrinksAndResetsToTheDefaultZoomWithinItsLimits() throws Exception {
        // The stored default is text, read as a text size of 21.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("default_zoom_level", "21").commit();
        HtmlViewPage page = open("page.html", PAGE);
        View popup = openPopup(page);
        TextView label = popup.findViewById(R.id.zoom_label);
        // The label shows the text size over the normal 14 as a percentage: 21 / 14 = 150%; each
        // step changes it by 10 points.
        assertEquals("150%", label.getText().toString());

        click(popup.findViewById(R.id.btn_zoom_in));
        assertEquals("160%", label.getText().toString());
        // Zoom is applied to both WebViews, the code view and the preview, as the next two checks
        // show.
        assertEquals(160, page.codeView.getSettings().getTextZoom());
        click(popup.findViewById(R.id.btn_zoom_out));
        click(popup.findViewById(R.id.btn_zoom_out));
        assertEquals("140%", label.getText().toString());
        assertEquals(140, page.webView.getSettings().getTextZoom());
        // Reset returns to the stored default (150%), not to 100%.
        click(popup.findViewById(R.id.btn_zoom_reset));
        assertEquals("150%", label.getText().toString());
        assertEquals(150, page.codeView.getSettings().getTextZoom());

        // the text size stays between 7 and 32 (50% and 229%)
        for (int i = 0; i < 30; i++) {
            popup.findViewById(R.id.btn_zoom_in).performClick();
        }
        // 30 steps more than reach either limit: 32 / 14 = 228.6 rounds to 229%, and 7 / 14 = 50%.
        assertEquals("229%", label.getText().toString());
        for (int i = 0; i < 30; i++) {
            popup.findViewById(R.id.btn_zoom_out).performClick();
        }
        assertEquals("50%", label.getText().toString());
        assertEquals(50, page.codeView.getSettings().getTextZoom());
    }

    // ---- save as, copy, share, format, stats, QR code ------------------------------------

    @Test
    public void saveAsWritesTheSourceToTheChosenDocument() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        click(page.sourceActions.findViewById(R.id.btn_source_save));
        Activity activity = controller.get();
        // Save as asks for a new document, with the MIME type and the file name as the suggested
        // title.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("text/html", request.getType());
        assertEquals("page.html", request.getStringExtra(Intent.EXTRA_TITLE));

        File chosen = new File(context().getFilesDir(), "saved.html");
        // The picker's result is played back as a file URI, and the page writes the source there.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        idle();
        assertEquals(PAGE, new String(Files.readAllBytes(chosen.toPath()), StandardCharsets.UTF_8));
        assertEquals(page.getString(R.string.file_saved), snackbar(page));
    }

    @Test
    public void saveAsOffersTheMimeTypeAndExtensionOfTheFileType() throws Exception {
        String[][] cases = {
            // file, content, MIME type, suggested name
            {"data.json", "{\"a\":1}", "application/json", "data.json"},
            {"style.css", "p{color:red}", "text/css", "style.css"},
            {"notes.md", "# Title", "text/markdown", "notes.md"},
            {"table.csv", "a,b\n1,2", "text/csv", "table.csv"},
            {"conf.yaml", "a: 1", "text/yaml", "conf.yaml"},
        };
        // Each case opens its own file; open closes the previous page first.
        for (String[] c : cases) {
            HtmlViewPage page = open(c[0], c[1]);
            selectTab(page, 0);
            click(page.sourceActions.findViewById(R.id.btn_source_save));
            Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            // The file name is the assertion message, so a failure names the case.
            assertEquals(c[0], c[2], request.getType());
            assertEquals(c[0], c[3], request.getStringExtra(Intent.EXTRA_TITLE));
        }
    }

    @Test
    public void copyAndShareTheSourceAndItsStatsLine() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        assertTrue(page.infoBar.isShown());
        // The timing at the end varies from run to run, so the pattern accepts whole milliseconds
        // or seconds with one decimal.
        assertTrue(page.infoText.getText().toString(),
                page.infoText.getText().toString().matches("2 lines · 94 B · 5 tags · \\d+(ms|\\.\\ds)"));

        click(page.sourceActions.findViewById(R.id.btn_source_copy));
        waitUntil(() -> clipboard() != null);
        assertEquals(PAGE, clipboard());

        click(page.sourceActions.findViewById(R.id.btn_source_share));
        // Sharing goes through a chooser around an ACTION_SEND intent whose stream points at a
        // copy of the file in the cache directory.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("page.html", stream.getLastPathSegment());
        assertEquals(PAGE, new String(Files.readAllBytes(new File(context().getCacheDir(), "page.html").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void formatCodeIndentsHtmlJsonAndXmlAndRefusesWhatItCannotFormat() throws Exception {
        String[][] cases = {
            // file, content, formatted text (null: left as it is), message
            {"page.html", "<p>a</p>", "<html>\n <head></head>\n <body>\n  <p>a</p>\n </body>\n</html>", "Formatted"},
            {"data.json", "{\"a\":[1,2]}", "{\n  \"a\": [\n    1,\n    2\n  ]\n}", "Formatted"},
            {"data.xml", "<a><b>1</b></a>", "<a>\n  <b>1</b>\n</a>\n", "Formatted"},
            {"bad.json", "{\"a\":", null, "This is not valid JSON, so it was not formatted."},
            {"style.css", "p{color:red}", null, "CSS cannot be formatted."},
        };
        for (String[] c : cases) {
            HtmlViewPage page = open(c[0], c[1]);
            // The subscription lasts across the loop's reopened pages, so purchase runs only on
            // the first case.
            if (!app.viewer.BillingManager.isSubscribed(context())) {
                purchase();
            }
            selectTab(page, 1);
            click(openPopup(page).findViewById(R.id.option_format));
            // A null expected text means the editor keeps the content unchanged, and only the
            // snackbar explains why. HTML is wrapped into a full document with one-space indents,
            // JSON gets two spaces, and XML also ends with a newline.
            assertEquals(c[0], c[2] == null ? c[1] : c[2], page.codeEditor.getText().toString());
            assertEquals(c[0], c[3], snackbar(page));
        }
    }

    @Test
    public void websiteAddressIsCopiedAndShownAsAQrCode() throws Exception {
        String url = serve("/index.html", "text/html", PAGE);
        // The address is loaded from the home page rather than opened as a file, so the page has a
        // URL to copy.
        HtmlViewPage page = load(url);
        click(openPopup(page).findViewById(R.id.option_copy_url));
        assertEquals(url, clipboard());

        click(openPopup(page).findViewById(R.id.option_qr_code));
        // The QR dialog appears only after some work, so the test waits for an AlertDialog that is
        // showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(url, qrCodeIn(ShadowDialog.getLatestDialog()));
    }

    // ---- element inspector ---------------------------------------------------------------

    @Test
    public void inspectorShowsTheTappedElementAndIgnoresAMalformedReport() throws Exception {
        HtmlViewPage page = open("page.html", PAGE);
        selectTab(page, 2);
        // This preview action, despite its id, turns the inspector on and off.
        View button = page.previewActions.findViewById(R.id.settingsSearchView);
        click(button);
        // Turning it on evaluates a script that reports taps through the AndroidInspector bridge,
        // and the page shows the hint.
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("AndroidInspector.onElementTapped"));
        assertTrue(page.inspectorHint.isShown());

        // The bridge is taken from the WebView's registered JavaScript interfaces and called
        // directly, standing in for the injected script.
        ElementInspector bridge = (ElementInspector) shadowOf(page.webView).getJavascriptInterface("AndroidInspector");
        bridge.onElementTapped("{\"tagName\":\"P\",\"selector\":\"body > p:nth-of-type(1)\","
                + "\"outerHTML\":\"<p class=\\\"intro\\\">Hello hello world</p>\",\"attributes\":{\"class\":\"intro\"},"
                + "\"styles\":{\"color\":\"rgb(0, 0, 0)\"}}");
        idle();
        DialogFragment sheet = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("element_inspector");
        View view = sheet.requireView();
        // The tag name is shown lower-cased in angle brackets, and each attribute becomes a row of
        // the form name="value".
        assertEquals("<p>", ((TextView) view.findViewById(R.id.element_tag_name)).getText().toString());
        assertEquals("body > p:nth-of-type(1)", ((TextView) view.findViewById(R.id.element_css_path)).getText().toString());
        assertEquals("class=\"intro\"", ((TextView) ((LinearLayout) view.findViewById(R.id.attributes_container))
                .getChildAt(0)).getText().toString());
        assertEquals("<p class=\"intro\">Hello hello world</p>",
                ((TextView) view.findViewById(R.id.element_html_source)).getText().toString());

        sheet.dismiss();
        idle();

        // a malformed report opens nothing; an element without attributes says so
        bridge.onElementTapped("{\"tagName\":");
        idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("element_inspector"));
        // A report without an attributes object still opens the sheet, whose first attribute row
        // then holds the page's fixed string instead of a name="value" row.
        bridge.onElementTapped("{\"tagName\":\"BODY\",\"selector\":\"body\",\"outerHTML\":\"<body></body>\"}");
        idle();
        sheet = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("element_inspector");
        view = sheet.requireView();
        assertEquals("<body>", ((TextView) view.findViewById(R.id.element_tag_name)).getText().toString());
        assertEquals(page.getString(2132017431), ((TextView) ((LinearLayout) view.findViewById(R.id.attributes_container))
                .getChildAt(0)).getText().toString());

        sheet.dismiss();
        idle();
        // A second tap turns the inspector off: active is false, the hint is hidden and the
        // deactivate script runs.
        click(button);
        assertFalse(page.inspector.active);
        assertFalse(page.inspectorHint.isShown());
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("__inspectorDeactivate"));
    }
}
