package app.viewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsator.htmlviewer.FirstFragment;

/**
 * Reopens a recent file (home recent list, widget, quick-settings tile). Runs on the fragment's
 * executor: it checks that the stored URI can still be read and hands the answer to UriOpenTask on
 * the main thread, which opens the file or offers to select it again.
 */
public final class RecentFileOpenTask implements Runnable {
    public final FirstFragment fragment;
    public final Context context;
    public final String uri;
    public final String name;

    public RecentFileOpenTask(FirstFragment fragment, Context context, String uri, String name) {
        this.fragment = fragment;
        this.context = context;
        this.uri = uri;
        this.name = name;
    }

    @Override
    public void run() {
        boolean readable = FileOpenUtils.isUriReadable(context, uri);
        new Handler(Looper.getMainLooper()).post(new UriOpenTask(fragment, readable, uri, name));
    }
}
