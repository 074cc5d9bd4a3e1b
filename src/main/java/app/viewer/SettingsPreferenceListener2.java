/*
 * Builds a custom choice dialog for one of three settings, chosen by the mode fixed at
 * construction, and returns true so the click counts as handled. The two list dialogs reuse one
 * layout whose RecyclerView picker is fed by an ItemListAdapter with names, values and the stored
 * value. The picked value goes to a StringChoiceListener, which saves it. The theme dialog instead
 * uses three cards wired to ThemeChoiceClickListener. Each close button gets a
 * DismissClickListener, and the choice listeners receive the preference stored at construction.
 */
package app.viewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.Settings;

// Click listener for the zoom level (mode 0), default view tab (mode 1) and
// theme (otherwise) preferences; each opens a choice dialog.
public final class SettingsPreferenceListener2 implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final Settings settings;
    public final Preference preference;

    public SettingsPreferenceListener2(Settings settings, Preference preference, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                Settings zoomOwner = settings;
                Settings zoomSettings = settings;
                // The view is inflated with no parent because setView on the dialog builder makes
                // the dialog its container.
                View presetsView = zoomSettings.requireActivity().getLayoutInflater().inflate(R.layout.dialog_share_option, null);

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(zoomOwner.requireActivity());
                // create() builds the dialog without showing it, so the close button and the
                // choice listener can be given the dialog reference before it appears.
                builder.setView(presetsView);
                AlertDialog dialog = builder.create();
                // When no zoom level is stored yet, "14.0" counts as the current one.
                String currentZoom = PreferenceManager.getDefaultSharedPreferences(zoomSettings.getContext()).getString("default_zoom_level", "14.0");

                MaterialButton closeButton = presetsView.findViewById(R.id.share_option_close_button);
                closeButton.setOnClickListener(new DismissClickListener(dialog, 16));

                RecyclerView picker = (RecyclerView) presetsView.findViewById(R.id.share_option_picker);
                picker.setLayoutManager(new LinearLayoutManager(zoomSettings.requireContext()));
                // Names and values come from two parallel resource arrays, so the n-th name goes
                // with the n-th value.
                String[] presetNames = zoomSettings.getResources().getStringArray(R.array.map_presets);
                String[] presetValues = zoomSettings.getResources().getStringArray(R.array.map_presets_values);
                // Mode 1 of StringChoiceListener saves under "default_zoom_level" and refreshes
                // the zoom summary.
                StringChoiceListener choiceListener = new StringChoiceListener(zoomSettings, this.preference, dialog, 1);
                picker.setAdapter(new ItemListAdapter(presetNames, presetValues, currentZoom, choiceListener));

                // The dialog is shown only after the picker is wired, so the current value and the
                // choice listener are in place when it first appears.
                dialog.show();
                break;
            case 1:
                Settings settings = this.settings;
                Settings settings2 = this.settings;
                // Defaults to "0" when no tab has been chosen.
                String currentViewTab = PreferenceManager.getDefaultSharedPreferences(settings2.getContext()).getString("default_view_tab", "0");
                View viewTabView = settings2.requireActivity().getLayoutInflater().inflate(R.layout.dialog_share_option, null);

                MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(settings.requireActivity());
                builder2.setView(viewTabView);
                AlertDialog dialog2 = builder2.create();

                // The shared layout is retitled for this dialog; each of these views is
                // null-checked, so a layout that lacks one simply keeps its default.
                TextView titleView = (TextView) viewTabView.findViewById(R.id.share_option_title);
                if (titleView != null) {
                    titleView.setText(R.string.default_view_tab_title);
                }

                TextView item1Title = (TextView) viewTabView.findViewById(R.id.share_option_item1_title);
                if (item1Title != null) {
                    item1Title.setText(R.string.windowed_view_mode_text);
                }

                TextView item2Title = (TextView) viewTabView.findViewById(R.id.share_option_item2_title);
                if (item2Title != null) {
                    item2Title.setText(R.string.immersive_view_mode_text);
                }

                ImageView icon = (ImageView) viewTabView.findViewById(R.id.share_option_icon);
                if (icon != null) {
                    icon.setImageResource(R.drawable.ic_home);
                }

                // Unlike the optional views above, the close button and the picker are used
                // without a null check, so the layout must contain both.
                MaterialButton closeButton2 = (MaterialButton) viewTabView.findViewById(R.id.share_option_close_button);
                closeButton2.setOnClickListener(new DismissClickListener(dialog2, 12));

                RecyclerView picker2 = (RecyclerView) viewTabView.findViewById(R.id.share_option_picker);
                picker2.setLayoutManager(new LinearLayoutManager(settings2.requireContext()));
                // Only two options exist, stored as "0" and "2"; the default of "0" matches the
                // first.
                String[] viewTabNames = {settings2.getString(2132017288), settings2.getString(2132017287)};
                String[] viewTabValues = {"0", "2"};
                // Mode 0 saves under "default_view_tab" and refreshes the view tab summary.
                StringChoiceListener settings3 = new StringChoiceListener(settings2, this.preference, dialog2, 0);
                picker2.setAdapter(new ItemListAdapter(viewTabNames, viewTabValues, currentViewTab, settings3));

                dialog2.show();
                break;
            default:
                Settings themeOwner = this.settings;
                Settings themeSettings = this.settings;
                View themeView = themeSettings.requireActivity().getLayoutInflater().inflate(R.layout.dialog_share_option_theme, null);

                MaterialAlertDialogBuilder builder3 = new MaterialAlertDialogBuilder(themeOwner.requireActivity());
                builder3.setView(themeView);
                AlertDialog dialog3 = builder3.create();
                // Defaults to "auto" when no theme has been stored.
                String currentTheme = PreferenceManager.getDefaultSharedPreferences(themeSettings.getContext()).getString("theme_preference", "auto");

                MaterialCardView autoCard = themeView.findViewById(R.id.theme_option_auto);
                MaterialCardView lightCard = themeView.findViewById(R.id.theme_option_light);
                MaterialCardView darkCard = themeView.findViewById(R.id.theme_option_dark);
                ImageView autoIcon = themeView.findViewById(R.id.theme_check_auto);
                ImageView lightIcon = themeView.findViewById(R.id.theme_check_light);
                ImageView darkIcon = themeView.findViewById(R.id.theme_check_dark);
                // The unselected stroke is fully transparent, and the selected one uses the app's
                // theme colour.
                int defaultColor = themeSettings.requireContext().getColor(android.R.color.transparent);
                int selectedColor = themeSettings.requireContext().getColor(R.color.theme_color);

                // All three cards start unmarked, and the switch below marks only the current one.
                autoCard.setStrokeColor(defaultColor);
                lightCard.setStrokeColor(defaultColor);
                darkCard.setStrokeColor(defaultColor);
                autoIcon.setVisibility(View.GONE);
                lightIcon.setVisibility(View.GONE);
                darkIcon.setVisibility(View.GONE);

                // Any stored value other than "light" or "dark", including the "auto" default,
                // marks the auto card.
                switch (currentTheme) {
                    case "light":
                        lightCard.setStrokeColor(selectedColor);
                        lightIcon.setVisibility(View.VISIBLE);
                        break;
                    case "dark":
                        darkCard.setStrokeColor(selectedColor);
                        darkIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        autoCard.setStrokeColor(selectedColor);
                        autoIcon.setVisibility(View.VISIBLE);
                        break;
                }

                MaterialButton closeButton3 = themeView.findViewById(R.id.share_option_close_button);
                closeButton3.setOnClickListener(new DismissClickListener(dialog3, 13));

                // Modes 0, 1 and 2 apply "auto", "light" and "dark", and each listener passes the
                // dialog on to applyTheme.
                autoCard.setOnClickListener(new ThemeChoiceClickListener(themeOwner, this.preference, dialog3, 0));
                lightCard.setOnClickListener(new ThemeChoiceClickListener(themeOwner, this.preference, dialog3, 1));
                darkCard.setOnClickListener(new ThemeChoiceClickListener(themeOwner, this.preference, dialog3, 2));

                dialog3.show();
                break;
        }
        return true;
    }
}
