/*
 * Feeds the recent-files widget's list. onCreate and onDataSetChanged load entries from
 * FileOpenUtils.loadRecentFiles. getCount and getViewAt build one RemoteViews row per entry, and
 * onDestroy empties the list. Every row uses the same layout, so there is a single view type.
 */
package viewer;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixsator.htmlviewer.R;

import java.util.ArrayList;

import app.viewer.FileOpenUtils;
import app.viewer.RecentFileEntry;

/**
 * Rows of the recent-files home-screen widget: one per entry of the recent-files list, newest
 * first. A row's fill-in intent adds the file's URI and name to the widget's OPEN_RECENT template,
 * so tapping it opens that file in MainActivity.
 */
public final class RecentFilesViewFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public ArrayList<RecentFileEntry> entries = new ArrayList<>();

    public RecentFilesViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        entries = FileOpenUtils.loadRecentFiles(context);
    }

    @Override
    public void onDataSetChanged() {
        // Rows are built only from this list, so they show new files only after a data-set change
        // reloads it here.
        entries = FileOpenUtils.loadRecentFiles(context);
    }

    @Override
    public void onDestroy() {
        entries.clear();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_recent_item);
        // A position past the end gets the bare layout, with no text or click intent, instead of
        // throwing.
        if (position >= entries.size()) {
            return row;
        }
        RecentFileEntry entry = entries.get(position);
        row.setTextViewText(R.id.widget_item_name, entry.name);
        Intent fillIn = new Intent();
        fillIn.putExtra("com.ixsator.htmlviewer.extra.RECENT_URI", entry.uri);
        fillIn.putExtra("com.ixsator.htmlviewer.extra.RECENT_NAME", entry.name);
        row.setOnClickFillInIntent(R.id.widget_item_name, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and are declared unstable, so a reordered list is redrawn rather
        // than matched row by row.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
