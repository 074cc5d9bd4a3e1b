package app.viewer;

import android.net.Uri;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.R;

/**
 * Result of FileOpenTask mode 1 (a file sent to the app with ACTION_VIEW), run on the main thread.
 * PDF and Word files open the original URI in their own activities; an image opens in the image
 * preview; every other file opens its cached copy (or the original URI when no copy could be made)
 * in the in-app viewer, which detects the type again when it is UNKNOWN (16).
 */
public final class FileOpenErrorRunnable implements Runnable {
    public final FirstFragment fragment;
    public final int format;
    public final Uri original;
    public final Uri local;

    public FileOpenErrorRunnable(FirstFragment fragment, int format, Uri original, Uri local) {
        this.fragment = fragment;
        this.format = format;
        this.original = original;
        this.local = local;
    }

    @Override
    public void run() {
        FirstFragment f = fragment;
        if (!f.isAdded()) {
            return;
        }
        Uri uri = local != null ? local : original;
        if (format == 13 && local != null && "file".equals(local.getScheme())) {
            ImagePreviewFragment.newInstance(local.getPath()).show(f.getChildFragmentManager(), "opened_image");
            return;
        }
        FileOpenUtils.openFileInViewer(f, uri, format, R.id.action_FirstFragment_to_Process, R.id.FirstFragment);
    }
}
