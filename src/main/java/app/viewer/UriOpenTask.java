/*
 * Task that either asks the user to reselect a document or opens it, provided the fragment is
 * still attached. When useUri is false it shows a snackbar whose Select action hands uriString to
 * ActionClickListener action 4. Otherwise it parses uriString and queues a FileOpenTask with the
 * fallback path and the application context on the fragment's executor.
 */
package app.viewer;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.ui.ActionClickListener;
import com.google.android.material.snackbar.Snackbar;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.R;

public final class UriOpenTask implements Runnable {

    public final FirstFragment fragment;
    public final boolean useUri;
    public final String uriString;
    public final String fallbackPath;

    public UriOpenTask(FirstFragment fragment, boolean useUri, String uriString, String fallbackPath) {
        this.fragment = fragment;
        this.useUri = useUri;
        this.uriString = uriString;
        this.fallbackPath = fallbackPath;
    }

    @Override
    public final void run() {
        FirstFragment f = fragment;
        // A detached fragment has no view or context to work with, so the task does nothing.
        if (!f.isAdded()) return;
        if (!useUri) {
            // Show a snackbar whose action passes the string on for another attempt
            View view = f.getView();
            if (view != null) {
                Snackbar sb = DocumentUtils.createSnackbar(
                    view, view.getContext().getString(R.string.reselect_document), 0);
                if (sb != null) {
                    sb.setAction(R.string.select, new ActionClickListener(4, f, uriString));
                    DocumentUtils.showSnackbar(sb);
                }
            }
            return;
        }

        Uri uri = Uri.parse(uriString);
        // Attachment is checked again right before requireContext, which throws on a detached
        // fragment.
        if (uri != null && f.isAdded()) {
            Context appContext = f.requireContext().getApplicationContext();
            f.executor.execute(new FileOpenTask(f, fallbackPath, appContext, uri));
        }
    }
}
