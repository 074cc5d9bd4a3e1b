/*
 * Drives a home-screen widget that lists recent files. For each widget id, onUpdate points the
 * list at RecentFilesWidgetService, sets a template that opens an entry in MainActivity with the
 * open-recent action, and makes the title and empty view open the app. notifyWidgetDataChanged
 * tells every placed widget to reload its list, for example after the recent-file list changes.
 */
package com.ixsator.htmlviewer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

public class RecentFilesWidgetProvider extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_recent_files);

            Intent svcIntent = new Intent(context, RecentFilesWidgetService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Intent equality ignores extras, so copying the intent into its data URI gives each
            // widget id a distinct intent and its own adapter.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.widget_list_view, svcIntent);
            views.setEmptyView(R.id.widget_list_view, R.id.widget_empty_view);

            Intent openIntent = new Intent(context, MainActivity.class);
            openIntent.setAction("com.ixsator.htmlviewer.action.OPEN_RECENT");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // Needed on API 31 and up so each list row's fill-in intent can add its file details
            // to the template.
            if (Build.VERSION.SDK_INT >= 31) pendingFlags |= PendingIntent.FLAG_MUTABLE;
            PendingIntent tmpl = PendingIntent.getActivity(context, 0, openIntent, pendingFlags);
            views.setPendingIntentTemplate(R.id.widget_list_view, tmpl);

            Intent openAppIntent = new Intent(context, MainActivity.class);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 1 keeps this PendingIntent separate from the template's (code 0), and
            // it is immutable because nothing fills it in.
            PendingIntent openAppPi = PendingIntent.getActivity(context, 1, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_title, openAppPi);
            views.setOnClickPendingIntent(R.id.widget_empty_view, openAppPi);

            appWidgetManager.updateAppWidget(id, views);
        }
    }

    /**
     * A null context, missing manager or no placed widgets means nothing is done; exceptions are
     * printed, not thrown.
     */
    public static void notifyWidgetDataChanged(Context context) {
        if (context == null) return;
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            if (mgr == null) return;
            ComponentName cn = new ComponentName(context, RecentFilesWidgetProvider.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            if (ids != null && ids.length != 0) {
                mgr.notifyAppWidgetViewDataChanged(ids, R.id.widget_list_view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
