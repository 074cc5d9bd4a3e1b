/*
 * Receives the value picked in a settings list dialog and writes it to the default shared
 * preferences under the key that the mode selects. It then refreshes the matching summary on the
 * preference given at construction and dismisses the dialog.
 */
package app.viewer;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.ixsator.htmlviewer.Settings;

// Stores the chosen default view tab (mode 0) or zoom level (otherwise),
// refreshes the preference and closes the dialog.
public final class StringChoiceListener implements StringResultListener {
    public final int mode;
    public final Settings settings;
    public final Preference preference;
    public final AlertDialog dialog;

    public StringChoiceListener(Settings settings, Preference preference, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onValueSelected(String selectedValue) {
        switch (mode) {
            case 0:
                // apply updates the in-memory preferences at once and writes to disk later, so
                // updateViewTabSummary already reads the new value.
                PreferenceManager.getDefaultSharedPreferences(settings.getContext()).edit().putString("default_view_tab", selectedValue).apply();
                settings.updateViewTabSummary(preference);
                dialog.dismiss();
                break;
            default:
                // Any mode other than 0 saves the zoom level, and the zoom summary is refreshed
                // after apply for the same reason.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(settings.getContext()).edit();
                editor.putString("default_zoom_level", selectedValue);
                editor.apply();
                settings.updateZoomSummary(preference);
                dialog.dismiss();
                break;
        }
    }
}
