/*
 * Dispatches long presses by mode over two untyped fields. Mode 0 opens the file menu for a
 * file-tree entry. Mode 1 shows a dialog about a named entry, whose positive button hands off to
 * DialogActionListener. Any other mode handles long presses on a WebView, sharing plain links and
 * resolving image links through a LinkHandler.
 */
package app.viewer;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

public final class LongClickListener implements View.OnLongClickListener {
    public final int mode;
    /**
     * Their meaning depends on mode: adapter and File for 0, adapter and entry name for 1,
     * Activity and WebView otherwise.
     */
    public final Object first;
    public final Object second;

    public LongClickListener(int i, Object obj, Object obj2) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Always builds a mode 1 listener, and the int parameter is not stored.
     */
    public LongClickListener(FileTreeAdapter fileTreeAdapter, String str, int i) {
        this.mode = 1;
        this.first = fileTreeAdapter;
        this.second = str;
    }

    public @Override
    boolean onLongClick(View view) {
        int i = this.mode;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i) {
            case 0:
                FileTreeAdapter fileTreeAdapter = (FileTreeAdapter) obj2;
                File file = (File) obj;
                FileBrowserActions fileBrowserActions = (FileBrowserActions) fileTreeAdapter.longClickCallback;
                if (fileBrowserActions != null) {
                    fileBrowserActions.showFileMenu(file, view);
                }
                // Returns true even without a callback, so the press is consumed either way.
                return true;
            case 1:
                FileTreeAdapter fileTreeAdapter2 = (FileTreeAdapter) obj2;
                String entryName = (String) obj;
                DialogHolder dialogHolder = (DialogHolder) fileTreeAdapter2.longClickCallback;
                if (dialogHolder == null) {
                    // Returning false lets the press fall through to other handlers when no dialog
                    // holder is set.
                    return false;
                }
                // The holder supplies the fragment used for context and strings, and the dialog
                // passed on to the positive action.
                Fragment viewerHost = dialogHolder.fragment;
                AlertDialog choiceDialog = dialogHolder.dialog;
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(viewerHost.requireActivity());
                dialogBuilder.setTitle(2132017297);
                dialogBuilder.setMessage(viewerHost.getString(2132017296, entryName));
                dialogBuilder.setPositiveButton(2132017295, new DialogActionListener(viewerHost, entryName, choiceDialog, 1));
                // A null listener makes the negative button simply dismiss the dialog.
                dialogBuilder.setNegativeButton(2132017221, null);
                dialogBuilder.show();
                return true;
            default:
                Activity activity = (Activity) obj2;
                WebView webView = (WebView) obj;
                // A missing or finishing activity skips the WebView handling and returns false.
                if (activity != null && !activity.isFinishing()) {
                    WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if (hitTestResult != null) {
                        int type = hitTestResult.getType();
                        // Type 7 is WebView's SRC_ANCHOR_TYPE, a link whose URL arrives in
                        // getExtra; a null or empty URL falls through to false.
                        if (type == 7) {
                            String extra = hitTestResult.getExtra();
                            if (extra != null && !extra.isEmpty()) {
                                FileOpenUtils.showShareDialog(activity, webView, extra);
                                return true;
                            }
                        } else if (type == 8) {
                            // Type 8 is SRC_IMAGE_ANCHOR_TYPE. requestFocusNodeHref fills the
                            // message with the link data and sends it to a LinkHandler on the main
                            // looper, so the result arrives asynchronously.
                            webView.requestFocusNodeHref(new LinkHandler(Looper.getMainLooper(), activity, webView).obtainMessage());
                            return true;
                        }
                    }
                }
                return false;
        }
    }
}
