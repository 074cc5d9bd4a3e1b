/*
 * Acts on a file for FirstFragment when run, and does nothing if the fragment is no longer added.
 * With useDialog it opens the URI through FileOpenUtils, using the stored variant and two fixed
 * ids. Otherwise, if the fragment has a view, it shows a message naming the path.
 */
package app.viewer;

import android.net.Uri;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.R;

public final class FileOpenedRunnable implements Runnable {

    public final FirstFragment fragment;

    public final boolean useDialog;

    public final int variant;

    public final String path;

    public final Uri uri;

    public FileOpenedRunnable(FirstFragment firstFragment, boolean useDialog, int variant, String path, Uri uri, boolean flag) {
        this.fragment = firstFragment;
        this.useDialog = useDialog;
        this.variant = variant;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public final void run() {
        FirstFragment firstFragment = this.fragment;
        if (firstFragment.isAdded()) {
            if (this.useDialog) {
                FileOpenUtils.openFileInViewer(firstFragment, this.uri, this.variant,
                        2131361853, 2131361799);
            } else if (firstFragment.getView() != null) {
                // Variant 0 picks the favorites text and any other value the recent text; the path
                // fills the string's format argument.
                int messageResId = this.variant == 0 ? R.string.file_already_in_favorites : R.string.file_already_in_recent;
                DocumentUtils.showMessageText(firstFragment.getView(),
                        firstFragment.getString(messageResId, this.path), 0);
            }
        }
    }
}
