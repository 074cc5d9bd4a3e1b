/*
 * Robolectric tests for the settings page and the onboarding flow, built on the helpers this class
 * inherits from AppTest. Each settings test opens the page through the bottom navigation and taps
 * a row by its preference key, as a user would. It then works the dialog that tap opens through
 * dialog and choose, and checks three things: the stored preference, the row's summary, and
 * process-wide state such as night mode and app locales. Onboarding tests build OnboardingActivity
 * with Robolectric and keep its controller in onboarding, so the After method can close it
 * together with the main activity before night mode and locales are reset.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;


import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.viewer.FileOpenUtils;
import app.viewer.HistoryDatabaseHelper;

public class SettingsTest extends AppTest {
    /**
     * Set only by startOnboarding, so it stays null in tests that never build the onboarding; the
     * After method checks for that before closing.
     */
    private ActivityController<OnboardingActivity> onboarding;

    /** Night mode and app locales are process-wide: put them back once the activities are gone. */
    @After
    public void resetThemeAndLanguage() {
        if (onboarding != null) {
            onboarding.close();
        }
        if (controller != null) {
            controller.close();
            controller = null;
        }
        // Tests here switch to dark mode or Hebrew; without this reset the next test in the same
        // process would start with whatever the last test chose.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    // ---- helpers ----

    private SharedPreferences prefs() {
        // The same default preferences file that the settings page writes, so a read right after a
        // tap sees what that tap stored.
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Starts the app and goes to the settings page by its bottom navigation item. */
    private Settings openSettings() {
        MainActivity a = startMain();
        a.findViewById(R.id.nav_page_settings).performClick();
        idle();
        // Page index 4 of the view pager is the settings page; asserting it here fails early if
        // the navigation item leads somewhere else.
        assertEquals(4, a.viewPager.getCurrentItem());
        return settings();
    }

    private Settings settings() {
        return find(Settings.class);
    }

    /** Taps the settings item with the key, as shown in the settings list. */
    private void tap(String key) {
        RecyclerView list = settings().getListView();
        // The adapter position can differ from the preference's order in its group because
        // category headers also take rows, so the key is mapped to a row through the adapter.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // A RecyclerView binds view holders only for rows in view; scrolling and idling first
        // keeps findViewHolderForAdapterPosition from returning null for rows below the fold.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private CharSequence summary(String key) {
        return settings().findPreference(key).getSummary();
    }

    private static Dialog dialog() {
        // The latest dialog shown anywhere in the process, so right after a tap it is the dialog
        // that tap opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row with the text in the dialog's choice list, scrolling it into view. */
    private static void choose(int listId, String text) {
        RecyclerView list = dialog().findViewById(listId);
        // Rows are scrolled to one at a time with frames drawn after each, because unbound rows
        // have no view holder; the first row whose tv_title equals the text exactly is clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frames();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(text)) {
                row.performClick();
                idle();
                return;
            }
        }
        // Reached only when no row in the whole list carries the text.
        throw new AssertionError("no row " + text);
    }

    /** Lets the main looper draw a few frames (a dialog lays out its lists in its first frame). */
    private static void frames() {
        // Advancing the main looper clock by 100 ms runs the tasks and frame callbacks due in that
        // span, which is when the dialog's lists get laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Intent started() {
        // Each call removes and returns the oldest recorded start, so successive calls match
        // successive taps; it gives null once none is left.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private OnboardingActivity startOnboarding(Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup();
        idle();
        return onboarding.get();
    }

    // ---- jobs ----

    @Test
    public void themeChoiceIsStoredAppliedMarkedAndUsedAtTheNextStart() {
        openSettings();
        // With nothing stored yet, the summary reads as the automatic theme.
        assertEquals(context().getString(R.string.theme_auto), summary("theme_preference"));
        int[] cards = {R.id.theme_option_auto, R.id.theme_option_light, R.id.theme_option_dark};
        int[] checks = {R.id.theme_check_auto, R.id.theme_check_light, R.id.theme_check_dark};
        String[] values = {"auto", "light", "dark"};
        int[] summaries = {R.string.theme_auto, R.string.theme_light, R.string.theme_dark};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
        // The five arrays are parallel by index: card, check mark, stored value, summary text and
        // night mode for auto, light and dark. Each pass picks card i, sees the dialog close by
        // itself and the value stored and applied, then reopens the dialog to check that only mark
        // i is visible.
        for (int i = 0; i < cards.length; i++) {
            tap("theme_preference");
            Dialog d = dialog();
            d.findViewById(cards[i]).performClick();
            idle();
            assertFalse(values[i], d.isShowing());
            assertEquals(values[i], prefs().getString("theme_preference", null));
            assertEquals(values[i], modes[i], AppCompatDelegate.getDefaultNightMode());
            assertEquals(context().getString(summaries[i]), summary("theme_preference"));
            tap("theme_preference");
            for (int check : checks) {
                assertEquals(values[i], check == checks[i], dialog().findViewById(check).isShown());
            }
            // The reopened dialog is closed so that the next pass's tap opens a fresh one, which
            // dialog() then returns.
            dialog().findViewById(R.id.share_option_close_button).performClick();
            idle();
        }
        // the stored theme (dark) is applied at the next start
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((HtmlViewerApplication) context()).applyThemeAndLanguage();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void defaultZoomAndViewTabAreStoredShownAndUsedByTheViewer() throws Exception {
        String address = serve("/zoom.html", "text/html", "<html><body>zoom</body></html>");
        // Running the task for the served address leaves one history entry, which becomes the
        // first row of the history list further down.
        new app.tasks.TaskRunner(21, context(), address).run();
        openSettings();
        // The summary names the level together with its text size; 14 is the level shown when
        // nothing is stored.
        assertEquals("Normal (14)", summary("default_zoom_level"));
        tap("default_zoom_level");
        choose(R.id.share_option_picker, "Large (16)");
        // The zoom level is stored as the text of a float, so Large (16) becomes "16.0", which the
        // viewer later reads as 16.0f.
        assertEquals("16.0", prefs().getString("default_zoom_level", null));
        assertEquals("Large (16)", summary("default_zoom_level"));
        tap("default_view_tab");
        choose(R.id.share_option_picker, context().getString(R.string.view_tab_preview));
        // The tab is stored as its index in text form; "2" is the preview tab, matching currentTab
        // 2 in the viewer below.
        assertEquals("2", prefs().getString("default_view_tab", null));
        assertEquals(context().getString(R.string.view_tab_preview), summary("default_view_tab"));
        // the viewer opens a page from the history with these defaults
        controller.get().findViewById(R.id.nav_page_history).performClick();
        idle();
        RecyclerView rows = find(HistoryFragment.class).getView().findViewById(R.id.history_list);
        // Opening the history row starts the viewer with the stored defaults and no other
        // settings.
        rows.getChildAt(0).performClick();
        idle();
        HtmlViewPage page = find(HtmlViewPage.class);
        assertEquals(2, page.currentTab);
        assertEquals(16.0f, page.zoomController.zoom, 0.001f);
    }

    @Test
    public void clearHistoryAsksFirstThenClearsHistoryAndRecentFiles() throws Exception {
        // One history entry and one recent file give the clear action something to remove from
        // each list.
        new app.tasks.TaskRunner(21, context(), "https://visited.example/").run();
        FileOpenUtils.addToRecentFiles(context(), Uri.parse("file:///sdcard/a.html"), "a.html");
        openSettings();
        tap("clear_history");
        // This button leaves both lists as they were, as the counts of one below show.
        dialog().findViewById(R.id.btn_paypal).performClick();
        idle();
        assertEquals(1, new HistoryDatabaseHelper(context()).getAllHistory().size());
        assertEquals(1, FileOpenUtils.loadRecentFiles(context()).size());
        tap("clear_history");
        Dialog d = dialog();
        // The other button clears history and recent files together and closes the dialog; a
        // snackbar then confirms it.
        d.findViewById(R.id.btn_discord).performClick();
        idle();
        assertFalse(d.isShowing());
        assertTrue(new HistoryDatabaseHelper(context()).getAllHistory().isEmpty());
        assertTrue(FileOpenUtils.loadRecentFiles(context()).isEmpty());
        // The snackbar hangs off the activity's root view, so it is looked up there through the
        // Material library's snackbar_text id.
        TextView message = settings().getView().getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(context().getString(R.string.history_cleared), message.getText().toString());
    }

    @Test
    public void aboutShareFeedbackAndMoreAppsSendTheirIntents() {
        openSettings();
        tap("about");
        // The about dialog is a dialog fragment found by its tag, not a plain dialog, so it is
        // checked and dismissed through the fragment.
        DialogFragment about = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("[ABOUT_DIALOG]");
        assertNotNull(about);
        assertTrue(about.getDialog().isShowing());
        about.dismiss();
        idle();

        tap("share_app");
        // Each started() takes the next intent in the order of the taps: share, then feedback,
        // then more apps.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries a store listing link whose query names this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixsator.htmlviewer"));

        tap("feedback");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent has a bare mailto: data string; the recipient goes in EXTRA_EMAIL and
        // the body carries the app's version name and code.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 9.5 (95)"));

        tap("more_apps");
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
    }

    /** The premium item's paywall: BillingTest.paywallShowsThePlansAsBillingReportsThem. */
    @Test
    public void onboardingItemOpensTheOnboarding() {
        openSettings();
        // The first launch starts the onboarding; taking that intent here means the next started()
        // returns the one from the tap.
        started(); // the first launch's onboarding
        tap("onboarding");
        assertEquals(OnboardingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void onboardingPagesSkipNextAndFinish() {
        MainActivity main = startMain();
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), first.getComponent().getClassName());
        OnboardingActivity o = startOnboarding(first);
        // Four indicator dots for a user who has not paid, one for each page.
        assertEquals(4, o.indicatorLayout.getChildCount());
        o.nextButton.performClick();
        idle();
        assertEquals(1, o.pager.getCurrentItem());
        // From page 1, skip jumps straight to the last page (3), where the purchase button
        // replaces skip.
        o.skipButton.performClick();
        idle();
        // skip goes to the subscription page
        assertEquals(3, o.pager.getCurrentItem());
        assertTrue(o.purchaseButton.isShown());
        assertFalse(o.skipButton.isShown());
        assertEquals(context().getString(R.string.onboarding_subscribe), o.purchaseButton.getText().toString());
        // The restore link alone finishes the onboarding and stores onboarding_shown, with no
        // purchase made.
        o.findViewById(R.id.onboarding_restore).performClick();
        idle();
        assertTrue(o.isFinishing());
        assertTrue(prefs().getBoolean("onboarding_shown", false));
        // the next start shows no onboarding
        controller.close();
        MainActivity again = startMain();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void onboardingSubscribeStartsThePurchaseWhichStaysUnpaidHere() {
        OnboardingActivity o = startOnboarding(new Intent(context(), OnboardingActivity.class));
        // The test goes straight to the subscription page, without the pages before it.
        o.pager.setCurrentItem(3);
        idle();
        o.purchaseButton.performClick();
        // While the product details load, the button is disabled and shows the wait text.
        assertFalse(o.purchaseButton.isEnabled());
        assertEquals(context().getString(R.string.paywall_button_wait), o.purchaseButton.getText().toString());
        // No product details arrive within 8 seconds of main-looper time, so the page shows the
        // loading-error toast, restores the button and stays open, and the user remains
        // unsubscribed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(context().getString(R.string.error_product_details_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(o.purchaseButton.isEnabled());
        assertEquals(context().getString(R.string.onboarding_subscribe), o.purchaseButton.getText().toString());
        assertFalse(o.isFinishing());
        assertFalse(app.viewer.BillingManager.isSubscribed(context()));
    }

    @Test
    public void subscribersGetOnePageFewerAndFinishByNextOrSkip() throws Exception {
        purchase();
        OnboardingActivity o = startOnboarding(new Intent(context(), OnboardingActivity.class));
        // A subscriber's onboarding drops the subscription page, leaving three pages and three
        // dots.
        assertEquals(3, o.indicatorLayout.getChildCount());
        assertEquals(3, o.pager.getAdapter().getItemCount());
        o.pager.setCurrentItem(2);
        idle();
        // On the last page the next button reads as create-now and finishes the onboarding at
        // once, storing the same flag.
        assertEquals(context().getString(R.string.onboarding_create_now), o.nextButton.getText().toString());
        o.nextButton.performClick();
        assertTrue(o.isFinishing());
        assertTrue(prefs().getBoolean("onboarding_shown", false));
        OnboardingActivity again = startOnboarding(new Intent(context(), OnboardingActivity.class));
        // For a subscriber, skip from the first page finishes the onboarding rather than moving to
        // another page.
        again.skipButton.performClick();
        assertTrue(again.isFinishing());
    }

    // ---- rules ----

    @Test
    public void zoomAndTabSummaries() {
        Settings s = openSettings();
        Preference zoom = s.findPreference("default_zoom_level");
        Preference tab = s.findPreference("default_view_tab");
        // 12 and 22 match named levels and get labels; 15.5 matches none, so its summary is the
        // stored text as it is.
        String[] zooms = {"12.0", "22.0", "15.5"};
        String[] zoomSummaries = {"Small (12)", "Huge (22)", "15.5"};
        for (int i = 0; i < zooms.length; i++) {
            // Writing the preference directly does not go through the preference rows, so the
            // summary methods are called by hand after each commit.
            prefs().edit().putString("default_zoom_level", zooms[i]).commit();
            s.updateZoomSummary(zoom);
            assertEquals(zoomSummaries[i], zoom.getSummary().toString());
        }
        String[] tabs = {"0", "2", "1"};
        // The stored value "1" gets the same source label as "0".
        int[] tabSummaries = {R.string.view_tab_source, R.string.view_tab_preview, R.string.view_tab_source};
        for (int i = 0; i < tabs.length; i++) {
            prefs().edit().putString("default_view_tab", tabs[i]).commit();
            s.updateViewTabSummary(tab);
            assertEquals(context().getString(tabSummaries[i]), tab.getSummary().toString());
        }
    }

    @Test
    public void languagePickerMarksTheCurrentLanguageAndSetsTheChosenOne() {
        openSettings();
        tap("app_language");
        Dialog d = dialog();
        assertEquals(context().getString(R.string.choose_language), ((TextView) d.findViewById(R.id.title)).getText().toString());
        RecyclerView list = d.findViewById(R.id.languageRecyclerView);
        // The picker lays out its list in its first frame; until then getChildAt would return
        // null.
        frames();
        // Only the first row, the current language, carries the selected icon.
        assertTrue(list.getChildAt(0).findViewById(R.id.icon_selected).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.icon_selected).isShown());
        // the current language only closes the picker
        choose(R.id.languageRecyclerView, "English");
        // Choosing the current language closes the picker and sets "en" as the application locale.
        assertFalse(d.isShowing());
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // Hebrew is listed under its old code "iw"
        tap("app_language");
        choose(R.id.languageRecyclerView, "\u05E2\u05D1\u05E8\u05D9\u05EA");
        assertEquals("he", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }
}
