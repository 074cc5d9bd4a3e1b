/*
 * Holds everything needed to open one history entry later, and when run it picks the path by
 * isImage. When isImage is true, fileUri and requestCode go to FileOpenUtils.openFileInViewer;
 * when false, a MainActivity host is asked to run an OpenLinkConsumer on its home fragment.
 */
package app.viewer;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsator.htmlviewer.HistoryFragment;
import com.ixsator.htmlviewer.MainActivity;

// Opens a history entry while the fragment is still added: files through
// FileOpenUtils, other entries on the home fragment.
public final class ShowFileActionRunnable implements Runnable {

    public final HistoryFragment fragment;
    public final boolean isImage;
    public final AppCompatActivity activity;
    public final String address;
    public final String title;
    public final Uri fileUri;
    public final int requestCode;

    public ShowFileActionRunnable(HistoryFragment fragment, boolean isImage, AppCompatActivity activity, String address, String title, Uri fileUri, int requestCode, boolean enabled) {
        this.fragment = fragment;
        this.isImage = isImage;
        this.activity = activity;
        this.address = address;
        this.title = title;
        this.fileUri = fileUri;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // A run after the fragment was removed does nothing.
        if (!fragment.isAdded()) {
            return;
        }
        // When isImage is false and the host is not a MainActivity, nothing happens.
        if (isImage) {
            FileOpenUtils.openFileInViewer(fragment, fileUri, requestCode, 2131361855, 2131362203);
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).runOnHomeFragment(new OpenLinkConsumer(address, title));
        }
    }
}
