package app.viewer;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.HistoryFragment;

/**
 * Opens a file entry of the history page. Runs off the main thread: checks that the stored URI can
 * still be read and finds its file type, then hands both to ShowFileActionRunnable on the main
 * thread (a readable file opens in its viewer, any other entry goes to the home page).
 */
public final class HistoryFileOpenTask implements Runnable {
    public final HistoryFragment fragment;
    public final Context context;
    public final String address;
    public final String label;

    public HistoryFileOpenTask(HistoryFragment fragment, Context context, String address, String label) {
        this.fragment = fragment;
        this.context = context;
        this.address = address;
        this.label = label;
    }

    @Override
    public void run() {
        boolean readable = FileOpenUtils.isUriReadable(context, address);
        Uri uri = Uri.parse(address);
        int fileType = readable ? FirstFragment.detectFileType(context, uri) : 0;
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowFileActionRunnable(fragment, readable, activity, address, label, uri, fileType, true));
        }
    }
}
