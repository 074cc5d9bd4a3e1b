package com.ixsator.htmlviewer;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.viewer.SettingsPreferenceListener;
import app.viewer.SettingsPreferenceListener2;

/**
 * The settings page (res/xml/settings_preferences.xml). Its items open the dialogs and actions of
 * SettingsPreferenceListener (premium, onboarding, language, clear history, about, share, feedback,
 * more apps) and SettingsPreferenceListener2 (default zoom, default view tab, theme).
 */
public class Settings extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        String[] actionKeys = {"premium", "onboarding", "app_language", "clear_history", "about", "share_app", "feedback", "more_apps"};
        for (int action = 0; action < actionKeys.length; action++) {
            findPreference(actionKeys[action]).setOnPreferenceClickListener(new SettingsPreferenceListener(this, action));
        }
        Preference zoom = findPreference("default_zoom_level");
        zoom.setOnPreferenceClickListener(new SettingsPreferenceListener2(this, zoom, 0));
        updateZoomSummary(zoom);
        Preference viewTab = findPreference("default_view_tab");
        viewTab.setOnPreferenceClickListener(new SettingsPreferenceListener2(this, viewTab, 1));
        updateViewTabSummary(viewTab);
        Preference theme = findPreference("theme_preference");
        theme.setOnPreferenceClickListener(new SettingsPreferenceListener2(this, theme, 2));
        updateThemeSummary(theme);
    }

    /**
     * Stores the theme ("auto", "light" or "dark") and applies it at once as the night mode.
     */
    public void applyTheme(String theme, Preference preference, AlertDialog dialog) {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("theme_preference", theme).apply();
        updateThemeSummary(preference);
        dialog.dismiss();
        AppCompatDelegate.setDefaultNightMode(theme.equals("dark") ? AppCompatDelegate.MODE_NIGHT_YES
                : theme.equals("light") ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public void updateThemeSummary(Preference preference) {
        String theme = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("theme_preference", "auto");
        preference.setSummary(theme.equals("dark") ? R.string.theme_dark : theme.equals("light") ? R.string.theme_light : R.string.theme_auto);
    }

    /** The stored default view tab: "0" the source, "2" the preview. */
    public void updateViewTabSummary(Preference preference) {
        String tab = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("default_view_tab", "0");
        preference.setSummary(tab.equals("2") ? R.string.view_tab_preview : R.string.view_tab_source);
    }

    /** The name of the stored default zoom level, or the value itself if it has no name. */
    public void updateZoomSummary(Preference preference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String zoom = prefs.getString("default_zoom_level", "14.0");
        String[] names = getResources().getStringArray(R.array.map_presets);
        String[] values = getResources().getStringArray(R.array.map_presets_values);
        String summary = zoom;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(zoom)) {
                summary = names[i];
            }
        }
        preference.setSummary(summary);
    }
}
