/*
 * Each theme card in the settings dialog gets its own instance, and its mode maps to a theme name.
 * That name goes to Settings.applyTheme together with the preference and the dialog, and
 * applyTheme does the actual work.
 */
package app.viewer;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.ixsator.htmlviewer.Settings;

// Applies the theme chosen in the theme dialog: mode 0 auto, mode 1 light, otherwise dark.
public final class ThemeChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final Settings settings;
    public final Preference preference;
    public final AlertDialog dialog;

    public ThemeChoiceClickListener(Settings settings, Preference preference, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                settings.applyTheme("auto", preference, dialog);
                break;
            case 1:
                settings.applyTheme("light", preference, dialog);
                break;
            // Any mode other than 0 or 1 applies dark.
            default:
                settings.applyTheme("dark", preference, dialog);
                break;
        }
    }
}
