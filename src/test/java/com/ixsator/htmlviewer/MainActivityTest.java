/*
 * Drives MainActivity through its start, its bottom navigation, the theme preference and the
 * banner ad, using helpers inherited from AppTest to start the activity and let the main looper
 * run. Each test checks a visible result: the current ViewPager page, the next activity started,
 * the night mode AppCompat holds, or whether the ad view is shown.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheHomePage() {
        MainActivity a = startMain();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertTrue(home().getView().isShown());
    }

    @Test
    public void bottomNavigationSwitchesPages() {
        MainActivity a = startMain();
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        // items and pages are parallel arrays: the n-th menu id must land on the n-th ViewPager
        // index, so nav_page_browser goes to 1 and nav_page_home, checked last, goes back to 0.
        int[] items = {R.id.nav_page_browser, R.id.nav_page_history, R.id.nav_page_learn, R.id.nav_page_settings, R.id.nav_page_home};
        int[] pages = {1, 2, 3, 4, 0};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            idle();
            assertEquals(pages[i], a.viewPager.getCurrentItem());
        }
        assertTrue(find(WebViewAct.class).isAdded());
        assertTrue(find(Settings.class).isAdded());
        // Selecting a tab in code must also move the bottom navigation's selection, here to the
        // history item at index 2.
        a.selectTab(2);
        assertEquals(R.id.nav_page_history, nav.getSelectedItemId());
    }

    @Test
    public void themePreferenceSetsNightMode() {
        HtmlViewerApplication app = (HtmlViewerApplication) context();
        String[] themes = {"dark", "light", "auto"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int i = 0; i < themes.length; i++) {
            // commit() writes synchronously, so applyThemeAndLanguage reads the new value; the
            // arrays pair up, so "auto" expects MODE_NIGHT_FOLLOW_SYSTEM.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_preference", themes[i]).commit();
            app.applyThemeAndLanguage();
            assertEquals(themes[i], modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void firstStartShowsTheOnboarding() {
        // The flag is already set before any activity starts, yet MainActivity still hands off to
        // OnboardingActivity on a first start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("app_language_default_applied", false));
        MainActivity a = startMain();
        assertEquals(OnboardingActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsOnTheHomePageForFreeUsersOnly() throws Exception {
        MainActivity a = startMain();
        assertTrue(a.adView.isShown());
        a.selectTab(1);
        idle();
        assertFalse(a.adView.isShown());
        a.selectTab(0);
        // After purchase() the banner stays hidden even on the home tab, where it showed before.
        purchase();
        assertFalse(a.adView.isShown());
    }
}
