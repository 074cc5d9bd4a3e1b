/*
 * Backs a Quick Settings tile that opens the most recent file. Tapping loads the recent-file list,
 * takes its first entry and starts MainActivity with the open-recent action plus the entry's URI
 * and name, or plainly when the list is empty. Listening hands a task to a static single-thread
 * executor, and abbreviateName shortens file names to 16 characters or fewer.
 */
package com.ixsator.htmlviewer;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.quicksettings.TileService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dispatch.TaskRunner;

import app.viewer.FileOpenUtils;
import app.viewer.RecentFileEntry;

public class OpenLastFileTileService extends TileService {

    /**
     * Static and single-threaded, so tasks from every tile instance run one at a time, in order,
     * off the main thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final IBinder onBind(Intent intent) {
        // A RuntimeException caused by a RemoteException yields a null binder instead of crashing;
        // any other cause is rethrown.
        try {
            return super.onBind(intent);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof RemoteException) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Null gives "", names of up to 16 characters come back unchanged, longer ones keep a short
     * extension: "averyveryverylongname.html" has ".html" (5 chars), so baseMax is 10 and the
     * result is "averyveryv…html" with the dot kept, 16 characters.
     */
    public static String abbreviateName(String name) {
        if (name == null) return "";
        if (name.length() <= 16) return name;
        int dot = name.lastIndexOf('.');
        // dot > 0 ignores a leading dot, and the extension counted with its dot may be at most 6
        // characters; otherwise the first 15 characters plus an ellipsis are used.
        if (dot > 0 && (name.length() - dot) <= 6) {
            String ext = name.substring(dot);
            int baseMax = 15 - ext.length();
            return baseMax > 0 ? name.substring(0, baseMax) + "\u2026" + ext : name.substring(0, 15) + "\u2026";
        }
        return name.substring(0, 15) + "\u2026";
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        executor.execute(new TaskRunner(23, this));
    }

    @Override
    public final void onClick() {
        super.onClick();

        ArrayList<RecentFileEntry> list = FileOpenUtils.loadRecentFiles(this);
        RecentFileEntry lastEntry = list.isEmpty() ? null : list.get(0);

        Intent intent = new Intent(this, MainActivity.class);
        // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so MainActivity starts
        // in a fresh task.
        intent.setFlags(268468224);
        if (lastEntry != null) {
            intent.setAction("com.ixsator.htmlviewer.action.OPEN_RECENT");
            intent.putExtra("com.ixsator.htmlviewer.extra.RECENT_URI", lastEntry.uri);
            intent.putExtra("com.ixsator.htmlviewer.extra.RECENT_NAME", lastEntry.name);
        }

        try {
            // From API 34 startActivityAndCollapse takes a PendingIntent; 201326592 is
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
            if (Build.VERSION.SDK_INT >= 34) {
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 201326592);
                startActivityAndCollapse(pi);
            } else {
                startActivityAndCollapse(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
