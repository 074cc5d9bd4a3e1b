/*
 * Runs once per process start. It installs an uncaught-exception handler built around the previous
 * default, applies the saved theme and a first-run language when the user is already unlocked (a
 * null UserManager counts as unlocked), and otherwise registers a USER_UNLOCKED receiver. It then
 * starts a background thread named "regex-table-warmup".
 */
package com.ixsator.htmlviewer;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.dispatch.TaskRunner;

import androidx.core.os.LocaleListCompat;

import androidx.preference.PreferenceManager;

import receiver.UnlockReceiver;

import androidx.core.content.ContextCompat;

import app.viewer.DeadSystemExceptionHandler;

public class HtmlViewerApplication extends Application {
    public static final int UNSET_VALUE;

    static {
        UNSET_VALUE = 0;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The handler installed before this one is passed to the new handler when it is built.
        Thread.setDefaultUncaughtExceptionHandler(new DeadSystemExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
        UserManager userManager = getSystemService(UserManager.class);
        if (userManager == null || userManager.isUserUnlocked()) {
            applyThemeAndLanguage();
        } else {
            // Wait for the user to unlock the device before reading preferences
            UnlockReceiver unlockReceiver = new UnlockReceiver(10, this);
            IntentFilter filter = new IntentFilter("android.intent.action.USER_UNLOCKED");
            if (Build.VERSION.SDK_INT >= 33) {
                // Flag 4 is RECEIVER_NOT_EXPORTED, so other apps cannot deliver broadcasts to this
                // receiver.
                registerReceiver(unlockReceiver, filter, null, null, 4);
            } else {
                String permission = getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
                // Before API 33 senders are restricted by a permission named after the package; if
                // the app does not hold it (0 is PERMISSION_GRANTED), onCreate throws instead of
                // registering.
                if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                    throw new RuntimeException("Permission " + permission + " is required by your application to receive broadcasts, please add it to your manifest");
                }
                registerReceiver(unlockReceiver, filter, permission, null);
            }
        }
        // Runs on its own thread so onCreate does not wait for it.
        new Thread(new TaskRunner(20, this), "regex-table-warmup").start();
    }

    public final void applyThemeAndLanguage() {
        // A missing preference reads as "auto", which falls to the system-following branch.
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme_preference", "auto");
        // dark -> 2, light -> 1, anything else follows the system (-1)
        AppCompatDelegate.setDefaultNightMode(!theme.equals("dark") ? !theme.equals("light") ? -1 : 1 : 2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("app_language_default_applied", false)) {
            // The flag is written before the locale check, so English is only considered once
            // until app data is cleared, and locales already chosen are never overwritten.
            prefs.edit().putBoolean("app_language_default_applied", true).apply();
            if (AppCompatDelegate.getApplicationLocales().isEmpty()) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"));
            }
        }
    }
}
