/*
 * Runs one settings action per listener instance, picked by the action number fixed at
 * construction, with the Settings fragment providing context, strings and startActivity. Dialog
 * actions inflate a layout, wire its buttons to listeners that receive the created dialog, and
 * then show it. Intent actions open a chooser, a mail composer or a store page; the mail and store
 * actions fall back when no app handles the intent. Each branch ends by returning true.
 */
package app.viewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.core.ActionHandler;
import app.ui.ActionClickListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.OnboardingActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.Settings;

/**
 * Action 0 opens the info dialog, 1 onboarding, 3 the clear-history confirmation (layout
 * dialog_donation: btn_close and btn_paypal cancel, btn_discord clears), 4 the about dialog, 5 share,
 * 6 feedback mail and 7 the developer's store page. Any other value, including 2, opens the
 * language picker.
 */
public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener {

    public final int action;
    public final Settings settings;

    public SettingsPreferenceListener(Settings settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (action) {
            case 0 -> {
                // getActivity returns null when the fragment is detached, and the instanceof test
                // then fails, so the click does nothing.
                if (settings.getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) settings.getActivity();
                    mainActivity.getClass();
                    FileOpenUtils.showInfoDialog(mainActivity);
                }
            }
            case 1 -> {
                // requireActivity throws IllegalStateException if the fragment is not attached,
                // unlike the check in action 0.
                FragmentActivity a = settings.requireActivity();
                Intent intent = new Intent(a, OnboardingActivity.class);
                settings.startActivity(intent);
            }
            case 3 -> {
                View dialogView = settings.requireActivity().getLayoutInflater().inflate(R.layout.dialog_donation, null);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settings.requireActivity());
                builder.setView(dialogView);
                // The dialog is created before the buttons are wired, so each listener can be
                // handed the same dialog instance.
                AlertDialog dialog = builder.create();
                MaterialButton buttonClose = dialogView.findViewById(R.id.btn_close);
                buttonClose.setOnClickListener(new DismissClickListener(dialog, 14));
                MaterialButton buttonPaypal = dialogView.findViewById(R.id.btn_paypal);
                buttonPaypal.setOnClickListener(new DismissClickListener(dialog, 15));
                MaterialButton btnDiscord = dialogView.findViewById(R.id.btn_discord);
                btnDiscord.setOnClickListener(new ActionClickListener(13, settings, dialog));
                dialog.show();
            }
            case 4 -> {
                FragmentActivity activity = settings.requireActivity();
                // The tag string identifies the about dialog in the fragment manager.
                new WebViewDownloadAdapter().show(activity.getSupportFragmentManager(), "[ABOUT_DIALOG]");
            }
            case 5 -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The store link is formatted into the share_app_message string, so the shared
                // text carries it.
                String appLink = settings.getString(R.string.share_app_message, "https://play.google.com/store/apps/details?id=com.ixsator.htmlviewer");
                intent.putExtra(Intent.EXTRA_SUBJECT, settings.getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, appLink);
                settings.startActivity(Intent.createChooser(intent, settings.getString(R.string.share_app)));
            }
            case 6 -> {
                // The leading blank lines leave room at the top of the mail body for the user's
                // message, with app, Android and device details below it.
                String deviceInfo = "\n\n\n" +
                        "App version: " + 9.5 + " (" + 95 + ")\n" +
                        "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" +
                        "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
                // A mailto: URI with ACTION_SENDTO limits the choice to mail apps. When none is
                // installed, startActivity throws ActivityNotFoundException and a snackbar reports
                // it.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, settings.getString(R.string.app_name) + " feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
                try {
                    settings.startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    String message = settings.getString(R.string.no_mail_app);
                    DocumentUtils.showMessageText(settings.getView(), message, Snackbar.LENGTH_LONG);
                }
            }
            case 7 -> {
                try {
                    // The market: scheme needs a store app; without one, the same developer page
                    // opens through its web address.
                    settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID")));
                } catch (ActivityNotFoundException ex) {
                    settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                }
            }
            default -> {
                View dialogView = settings.requireActivity().getLayoutInflater().inflate(R.layout.dialog_language, null);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settings.requireActivity());
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                TextView title = dialogView.findViewById(R.id.title);
                TextView goProTitle = dialogView.findViewById(R.id.go_pro_title);
                TextView goProSubtitle = dialogView.findViewById(R.id.go_pro_subtitle);
                ImageView icon = dialogView.findViewById(R.id.go_pro_icon);
                MaterialButton buttonClose = dialogView.findViewById(R.id.btn_close);
                if (title != null) title.setText(R.string.choose_language);
                if (goProTitle != null) goProTitle.setText(R.string.choose_language);
                if (goProSubtitle != null) goProSubtitle.setText(R.string.choose_language_description);
                if (icon != null) icon.setImageResource(R.drawable.language_24px);
                buttonClose.setOnClickListener(new DismissClickListener(dialog, 17));
                RecyclerView recyclerView = dialogView.findViewById(R.id.languageRecyclerView);
                // Languages are listed vertically. The adapter gets names as labels and codes as
                // tags, so the current language's code selects its card.
                recyclerView.setLayoutManager(new LinearLayoutManager(settings.getContext(), RecyclerView.VERTICAL, false));
                String currentLanguage = WordConverterHelper.getCurrentLanguage();
                // The same current-language code goes both to the listener, which is built with
                // the dialog, and to the adapter, which outlines the matching card.
                ActionHandler listener = new ActionHandler(7, dialog, currentLanguage);
                ItemListAdapter adapter = new ItemListAdapter(WordConverterHelper.CODE_LANG_NAMES, WordConverterHelper.CODE_LANG_CODES, currentLanguage, listener);
                recyclerView.setAdapter(adapter);
                dialog.show();
            }
        }
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
