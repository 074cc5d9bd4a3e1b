/*
 * Robolectric tests drive the in-app browser page through its real views and the WebView's shadow.
 * Each test starts MainActivity, switches the bottom navigation to the browser page, then types
 * into the fields, taps the overflow popup and its dialogs, or calls WebView client callbacks by
 * hand. Assertions read back what ShadowWebView recorded (last loaded URL, back, forward and
 * reload counts, evaluated script), the clipboard, started intents and shown dialogs. The helpers
 * use the activity controller from AppTest, so openBrowser or openPage must run before anything
 * that reads controller.get() or a WebView shadow.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.viewer.HistoryDatabaseHelper;
import app.viewer.ViewerCallback;

/** The browser page (WebViewAct), page 1 of MainActivity's bottom navigation. */
public class BrowserTest extends AppTest {
    /**
     * The page served in most tests; its paragraph's id and text are what the view-source and
     * inspector tests look for.
     */
    private static final String PAGE = "<html><head><title>Local page</title></head><body><p id=\"p\">Hello browser</p></body></html>";

    /**
     * Starting MainActivity first launches onboarding; reading that intent also takes it off the
     * shadow's queue, so later started() calls see only intents the browser itself sends.
     */
    private WebViewAct openBrowser() {
        MainActivity a = startMain();
        assertEquals(OnboardingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.nav_page_browser);
        idle();
        WebViewAct web = find(WebViewAct.class);
        assertTrue(web.isResumed());
        return web;
    }

    /**
     * Reads web.webView on every call, so after a renderer crash replaces the view this returns
     * the new view's shadow, not the destroyed one's.
     */
    private static ShadowWebView shadow(WebViewAct web) {
        return shadowOf((WebView) web.webView);
    }

    /** Types the text into the field and presses the keyboard's GO key. */
    private static void go(TextView field, String text) {
        // Sets the text, then fires the editor action the keyboard's GO key sends; idle() lets the
        // posted load work run.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** Opens the served page from the browser's search box, with the WebView reporting its page loads. */
    private WebViewAct openPage(String address) {
        WebViewAct web = openBrowser();
        // Makes the shadow run the page-start and page-finish client callbacks on each load,
        // without which the URL bar, title and progress bar never update.
        shadow(web).performSuccessfulPageLoadClientCallbacks();
        go(web.searchField, address);
        return web;
    }

    private static String display(String address) {
        return address.substring("http://".length());
    }

    /** The items of the popup menu that is shown now (the list the user taps). */
    private static ListView shownMenu() {
        // Checks every window root and keeps the last shown root holding a ListView, so a popup or
        // dropdown above the activity is the one returned; no shown list fails the test.
        ListView found = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findView(root, ListView.class, v -> true);
            if (list != null && root.isShown()) {
                found = list;
            }
        }
        assertNotNull("no popup shown", found);
        return found;
    }

    /**
     * Uses String.valueOf on each adapter item, so popup MenuItems compare by their string form
     * (their title) and dialog string items compare as themselves.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    /** Opens the overflow popup and taps the item with the title. */
    private static void menu(WebViewAct web, String title) {
        // The reload button opens the overflow popup; a missing title fails with the list of
        // titles actually shown.
        web.reloadButton.performClick();
        idle();
        ListView list = shownMenu();
        int position = titles(list).indexOf(title);
        assertTrue(title + " in " + titles(list), position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps the item of the latest dialog's list. */
    private static void choose(String item) {
        // The latest dialog must be an AlertDialog with an item list; the item's position also
        // serves as its id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        int position = titles(list).indexOf(item);
        assertTrue(item + " in " + titles(list), position >= 0);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only valid after something was copied: with no primary clip getPrimaryClip() is null and
        // this throws, so pageActionsWithoutAPageTellTheUser checks hasPrimaryClip() instead.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent started() {
        // Pops the next intent the activity started, or null when none is left.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    // ---- the URL bar and the search box ----

    @Test
    public void addressLoadsAndWordsBecomeASearch() throws Exception {
        String address = serve("/page", "text/html", PAGE);
        WebViewAct web = openBrowser();
        assertTrue(web.homeView.isShown());
        assertFalse(web.webView.isShown());
        // Turns on the page-load callbacks before any load, so the finished page hides the
        // progress bar.
        shadow(web).performSuccessfulPageLoadClientCallbacks();

        // An empty search stays on the search page.
        web.searchField.setText("  ");
        // Whitespace alone counts as empty: nothing is loaded and the search page stays.
        web.searchButton.performClick();
        idle();
        assertTrue(web.homeView.isShown());
        assertNull(shadow(web).getLastLoadedUrl());

        go(web.searchField, address);
        assertEquals(address, shadow(web).getLastLoadedUrl());
        assertTrue(web.webView.isShown());
        assertFalse(web.homeView.isShown());
        // The URL bar shows the address without its scheme while the action bar title keeps the
        // full address.
        assertEquals(display(address), web.urlField.getText().toString());
        assertEquals(address, controller.get().getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // While the user edits the address, a finishing page leaves the text alone; leaving the
        // field shows the page's address again.
        web.urlField.requestFocus();
        web.urlField.setText("127.0.0.1/typ");
        // Calls the finished callback directly while the field has focus; the typed text must
        // survive, and clearing focus puts the page's address back.
        shadow(web).getWebViewClient().onPageFinished(web.webView, address);
        assertEquals("127.0.0.1/typ", web.urlField.getText().toString());
        web.urlField.clearFocus();
        assertEquals(display(address), web.urlField.getText().toString());

        go(web.urlField, "html viewer tips");
        assertEquals("https://www.google.com/search?q=html+viewer+tips", shadow(web).getLastLoadedUrl());
        assertEquals("www.google.com/search?q=html+viewer+tips", web.urlField.getText().toString());

        // A hardware Enter key goes too.
        web.urlField.requestFocus();
        web.urlField.setText("localhost/enter");
        web.urlField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("https://localhost/enter", shadow(web).getLastLoadedUrl());

        // An empty entry loads nothing.
        go(web.urlField, "   ");
        assertEquals("https://localhost/enter", shadow(web).getLastLoadedUrl());
    }


    @Test
    public void addressOrSearchDecision() {
        WebViewAct web = openBrowser();
        String[][] cases = {
                {"127.0.0.1:8080/a", "https://127.0.0.1:8080/a"},
                {"localhost", "https://localhost"},
                {"  docs.example.org/x?y=1  ", "https://docs.example.org/x?y=1"},
                {"http://127.0.0.1/p", "http://127.0.0.1/p"},
                {"Https://Example.org/Page", "Https://Example.org/Page"},
                {"file:///sdcard/a.html", "file:///sdcard/a.html"},
                {"example", "https://www.google.com/search?q=example"},
                {"two words.com", "https://www.google.com/search?q=two+words.com"},
                {"c++ & a/b?", "https://www.google.com/search?q=c%2B%2B+%26+a%2Fb%3F"},
                {".hidden", "https://www.google.com/search?q=.hidden"},
                {"a..b", "https://www.google.com/search?q=a..b"},
        };
        for (String[] c : cases) {
            go(web.urlField, c[0]);
            // The input is the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], shadow(web).getLastLoadedUrl());
        }
    }

    // ---- the overflow popup and the page actions ----

    @Test
    public void popupMenuItemsFollowThePage() throws Exception {
        WebViewAct web = openPage(serve("/page", "text/html", PAGE));
        web.reloadButton.performClick();
        idle();
        ListView list = shownMenu();
        assertEquals(List.of("Home", "Back", "Forward", "Page options", "Copy link", "Open in another app",
                "View source", "Inspect element"), titles(list));
        // After one load with no history entries, Back (item 1) and Forward (item 2) are disabled.
        assertFalse(((android.view.MenuItem) list.getAdapter().getItem(1)).isEnabled());
        assertFalse(((android.view.MenuItem) list.getAdapter().getItem(2)).isEnabled());
    }

    @Test
    public void viewSourceOpensTheViewerWithThePageSourceAndBackReturnsToThePage() throws Exception {
        String address = serve("/page", "text/html", PAGE);
        WebViewAct web = openPage(address);
        // Gives the shadow's back-forward list an entry for the page before the source is
        // requested.
        shadow(web).pushEntryToHistory(address);
        menu(web, "View source");
        // Polls until the source page exists and its source holds the paragraph text, since the
        // source arrives asynchronously.
        waitUntil(() -> find(HtmlViewPage.class) != null && find(HtmlViewPage.class).sourceText.contains("Hello browser"));
        HtmlViewPage page = find(HtmlViewPage.class);
        assertTrue(page.codeView.isShown());
        assertTrue(shadowOf((WebView) page.codeView).getLastLoadDataWithBaseURL().data.contains("Hello browser"));

        // Back from the source viewer returns to the browser page with the page still shown and
        // its address in the URL bar.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        WebViewAct back = find(WebViewAct.class);
        assertTrue(back.webView.isShown());
        assertEquals(display(address), back.urlField.getText().toString());
    }

    @Test
    public void copyShareOpenAndQrCodeOfThePage() throws Exception {
        String address = serve("/page", "text/html", PAGE);
        WebViewAct web = openPage(address);

        // Each action is checked right after its tap, because started() pops intents in order.
        menu(web, "Copy link");
        assertEquals(address, clipboard());

        menu(web, "Open in another app");
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(address, open.getDataString());

        menu(web, "Page options");
        choose("Share");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps the send intent in a chooser; the address travels as EXTRA_TEXT of the inner
        // intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(address, share.getStringExtra(Intent.EXTRA_TEXT));

        menu(web, "Page options");
        choose("QR code");
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // qrCodeIn reads the encoded address back from the dialog's QR image.
        assertEquals(address, qrCodeIn(qr));
    }

    @Test
    public void inspectorShowsTheTappedElement() throws Exception {
        WebViewAct web = openPage(serve("/page", "text/html", PAGE));
        menu(web, "Inspect element");
        assertTrue(web.elementInspector.active);
        assertTrue(web.statusText.isShown());
        // Starting inspection evaluates a script that names the AndroidInspector bridge.
        assertTrue(shadow(web).getLastEvaluatedJavascript().contains("AndroidInspector"));

        // Calls the registered JavaScript interface directly with the JSON a tapped element sends;
        // the sheet then shows the tag name "P" as "<p>".
        app.viewer.ElementInspector bridge = (app.viewer.ElementInspector) shadow(web).getJavascriptInterface("AndroidInspector");
        bridge.onElementTapped("{\"tagName\":\"P\",\"selector\":\"#p\",\"outerHTML\":\"<p id=\\\"p\\\">Hello browser</p>\",\"attributes\":{\"id\":\"p\"},\"styles\":{}}");
        idle();
        app.viewer.ElementInspectorDialog sheet = (app.viewer.ElementInspectorDialog)
                web.getParentFragmentManager().findFragmentByTag("element_inspector");
        assertEquals("<p>", ((TextView) sheet.getView().findViewById(R.id.element_tag_name)).getText().toString());

        // While inspecting, the same popup item is titled "Stop inspecting", and choosing it hides
        // the status text.
        menu(web, "Stop inspecting");
        assertFalse(web.elementInspector.active);
        assertFalse(web.statusText.isShown());
    }

    @Test
    public void backForwardHomeAndPageOptions() throws Exception {
        String first = serve("/one", "text/html", PAGE);
        String second = serve("/two", "text/html", PAGE);
        WebViewAct web = openPage(first);
        ShadowWebView sw = shadow(web);
        // Two pushed entries let Back and Forward be tapped; the shadow only counts the calls.
        sw.pushEntryToHistory(first);
        go(web.urlField, second);
        sw.pushEntryToHistory(second);

        menu(web, "Back");
        assertEquals(1, sw.getGoBackInvocations());
        menu(web, "Forward");
        assertEquals(1, sw.getGoForwardInvocations());

        menu(web, "Page options");
        choose("Reload");
        assertEquals(1, sw.getReloadInvocations());

        // Home loads about:blank and shows the search page again.
        menu(web, "Home");
        assertEquals("about:blank", sw.getLastLoadedUrl());
        assertTrue(web.homeView.isShown());
    }

    @Test
    public void pageActionsWithoutAPageTellTheUser() {
        // No page has loaded here, so every page action must refuse: toasts for view source and
        // open, no new dialog for actionRow4 or Copy link, no clip, and no started intent.
        WebViewAct web = openBrowser();
        menu(web, "View source");
        assertEquals(context().getString(R.string.web_no_page_source), ShadowToast.getTextOfLatestToast());
        web.actionRow1.performClick();
        assertEquals(context().getString(R.string.web_no_page_to_open), ShadowToast.getTextOfLatestToast());
        int dialogs = ShadowDialog.getShownDialogs().size();
        web.actionRow4.performClick();
        menu(web, "Copy link");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertNull(started());
    }

    // ---- suggestions from the history table ----

    @Test
    public void suggestionsComeFromTheHistory() throws Exception {
        String address = serve("/docs", "text/html", PAGE);
        for (String a : new String[]{"http://127.0.0.1/old", address, "https://example.org/", "http://127.0.0.1/old"}) {
            ViewerCallback row = new ViewerCallback(3);
            row.owner = a;
            new HistoryDatabaseHelper(context()).saveAddress(row);
        }
        WebViewAct web = openBrowser();
        web.searchField.requestFocus();
        web.searchField.setText("127.0");
        // "127.0" matches the two local addresses but not example.org; suggestions load
        // asynchronously, so the test polls the adapter count.
        waitUntil(() -> web.suggestionAdapter.getCount() == 2);
        // Robolectric's window counts as not visible, where AutoCompleteTextView holds the dropdown
        // back; on a device it opens here by itself.
        web.searchField.showDropDown();
        idle();
        ListView dropdown = shownMenu();
        // Newest first: the repeated "old" address was saved last, so it comes before the served
        // one.
        assertEquals(List.of("http://127.0.0.1/old", address), titles(dropdown));
        View row = dropdown.getAdapter().getView(1, null, dropdown);
        // A suggestion row shows its address without the scheme.
        assertEquals(display(address), ((TextView) row.findViewById(R.id.address_title)).getText().toString());

        // Tapping a suggestion loads it and leaves the search page.
        dropdown.performItemClick(row, 1, 1);
        idle();
        assertTrue(web.webView.isShown());
        assertEquals(address, shadow(web).getLastLoadedUrl());
    }

    // ---- pull to refresh and back ----

    @Test
    public void pullToRefreshReloads() throws Exception {
        WebViewAct web = openPage(serve("/page", "text/html", PAGE));
        // Drags from y=20 to y=420, far enough for the layout to start refreshing.
        drag(web.swipeRefresh, 20, 420);
        assertTrue(web.swipeRefresh.isRefreshing());
        // The layout tells its listener when the spinner's settle animation ends; Robolectric's
        // window draws no frames, so the test hands the end over.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(web.swipeRefresh)).onRefresh();
        assertEquals(1, shadow(web).getReloadInvocations());
        // Reloading the current URL runs the page-finished callback, which must stop the spinner.
        web.webView.loadUrl(web.webView.getUrl());
        idle();
        assertFalse(web.swipeRefresh.isRefreshing());
    }

    /** A finger pulling down the view from y0 to y1. */
    private static void drag(View view, int y0, int y1) {
        // Event times grow with y, so the moves keep order; 20 to 420 gives moves at 40, 60 up to
        // 420 (20 moves) and then the lift at t+440.
        long t = android.os.SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int y = y0 + 20; y <= y1; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + y1 + 20, MotionEvent.ACTION_UP, x, y1, 0));
        idle();
    }

    @Test
    public void backGoesBackInThePageElseToTheHomePage() throws Exception {
        String first = serve("/one", "text/html", PAGE);
        WebViewAct web = openPage(first);
        MainActivity a = controller.get();
        shadow(web).pushEntryToHistory(first);
        // Two entries make the WebView able to go back once.
        shadow(web).pushEntryToHistory(first + "?2");

        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The first back is the WebView's: goBack is called and the browser page (index 1) stays.
        assertEquals(1, shadow(web).getGoBackInvocations());
        assertEquals(1, a.viewPager.getCurrentItem());

        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // With no entry left behind, back leaves the browser for page 0 and goBack is not called
        // again.
        assertEquals(1, shadow(web).getGoBackInvocations());
        assertEquals(0, a.viewPager.getCurrentItem());
        assertTrue(home().getView().isShown());

        // Away from the browser, back is no longer the browser's.
        shadow(web).pushEntryToHistory(first + "?3");
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(1, shadow(web).getGoBackInvocations());
    }

    @Test
    public void urlBarBackButtonLeavesForTheHomePage() throws Exception {
        WebViewAct web = openPage(serve("/one", "text/html", PAGE));
        // The URL bar's back button leaves for the home page, without going back in the page's
        // history.
        web.backButton.performClick();
        idle();
        assertEquals(0, controller.get().viewPager.getCurrentItem());
    }

    // ---- long press on a link ----

    @Test
    public void longPressOnALinkCopiesOpensOrShares() throws Exception {
        String link = serve("/linked", "text/html", PAGE);
        WebViewAct web = openPage(serve("/page", "text/html", PAGE));
        // An anchor hit with a link is the case that opens the link dialog, titled with the link.
        shadow(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));

        assertTrue(longPress(web));
        idle();
        assertEquals(link, ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Each long press opens a new dialog, and choose() works on the latest one.
        choose("Copy link");
        assertEquals(link, clipboard());

        longPress(web);
        idle();
        choose("Open in another app");
        assertEquals(link, started().getDataString());

        longPress(web);
        idle();
        choose("Share link");
        Intent chooser = started();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressElsewhereShowsNoLinkDialog() throws Exception {
        WebViewAct web = openPage(serve("/page", "text/html", PAGE));
        // An unknown hit with no extra, an image hit, and an anchor with an empty link: none is
        // consumed and no dialog opens.
        int[] types = {WebView.HitTestResult.UNKNOWN_TYPE, WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_ANCHOR_TYPE};
        String[] extras = {null, "http://127.0.0.1/i.png", ""};
        for (int i = 0; i < types.length; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            shadow(web).setHitTestResult(ShadowWebView.createHitTestResult(types[i], extras[i]));
            assertFalse(longPress(web));
            idle();
            // The same latest dialog instance before and after proves nothing new was shown.
            assertSame(before, ShadowDialog.getLatestDialog());
        }
    }

    /** The WebView's long press, as the engine reports it to the listener the app set. */
    private static boolean longPress(WebViewAct web) {
        // Finds the long-click listener through the view's shadow and returns whether it consumed
        // the press.
        return shadowOf((View) web.webView).getOnLongClickListener().onLongClick(web.webView);
    }

    // ---- renderer crash ----

    @Test
    public void rendererCrashRecreatesTheWebViewAndReloadsThePage() throws Exception {
        String address = serve("/page", "text/html", PAGE);
        WebViewAct web = openPage(address);
        RenderSafeWebView dead = web.webView;
        ViewGroup parent = (ViewGroup) dead.getParent();

        // Handling the crash must return true; the dead view is destroyed and a new one takes its
        // place in the same parent with the same id, then reloads the address.
        assertTrue(shadowOf((WebView) dead).getWebViewClient().onRenderProcessGone(dead, null));
        idle();
        assertNotSame(dead, web.webView);
        assertTrue(shadowOf((WebView) dead).wasDestroyCalled());
        assertSame(parent, web.webView.getParent());
        assertEquals(R.id.webView, web.webView.getId());
        assertEquals(address, shadow(web).getLastLoadedUrl());

        // The new view recovers from a crash of its own.
        RenderSafeWebView second = web.webView;
        // The replacement has its own client, so a second crash is handled too.
        shadowOf((WebView) second).getWebViewClient().onRenderProcessGone(second, null);
        idle();
        assertNotSame(second, web.webView);
        assertEquals(address, shadow(web).getLastLoadedUrl());
    }

    @Test
    public void rendererCrashWhileAwayReloadsOnReturnAndOnTheSearchPageLoadsNothing() throws Exception {
        String address = serve("/page", "text/html", PAGE);
        WebViewAct web = openPage(address);
        MainActivity a = controller.get();
        // While tab 0 is selected the crash only replaces the view; the new view loads nothing
        // until the browser tab is selected again.
        a.selectTab(0);
        idle();
        RenderSafeWebView dead = web.webView;
        shadowOf((WebView) dead).getWebViewClient().onRenderProcessGone(dead, null);
        idle();
        assertNull(shadow(web).getLastLoadedUrl());
        a.selectTab(1);
        idle();
        assertEquals(address, shadow(web).getLastLoadedUrl());

        // After Home the page is about:blank, and a crash then replaces the view without loading
        // anything.
        menu(web, "Home");
        RenderSafeWebView blank = web.webView;
        shadowOf((WebView) blank).getWebViewClient().onRenderProcessGone(blank, null);
        idle();
        assertNotSame(blank, web.webView);
        assertNull(shadow(web).getLastLoadedUrl());
    }
}
