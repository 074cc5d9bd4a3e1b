/*
 * Handles the clicks of several dialogs, with mode deciding how host, target and view are cast.
 * Each caller must pass the matching set: a ProjectFilesFragment, File and EditText for mode 0; a
 * FirstFragment, project name and optional progress AlertDialog for mode 1; and an Activity, URL
 * string and WebView otherwise. In the URL case the clicked item index w picks the action.
 */
package app.viewer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixsator.htmlviewer.FirstFragment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

// One click listener for several dialogs: mode 0 renames a project file,
// mode 1 deletes a project, any other mode copies, opens or shares a URL.
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public DialogActionListener(Object host, Object target, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.host = host;
        this.target = target;
        this.view = view;
    }

    public final int mode;
    public final Object host;
    public final Object target;
    public final KeyEvent.Callback view;

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (mode) {
            case 0:
                ProjectFilesFragment fragment = (ProjectFilesFragment) host;
                File oldFile = (File) target;
                EditText input = (EditText) view;
                File newFile = new File(oldFile.getParent(), input.getText().toString());
                boolean wasHtml = oldFile.getName().toLowerCase().endsWith(".html") || oldFile.getName().toLowerCase().endsWith(".htm");
                boolean isHtml = newFile.getName().toLowerCase().endsWith(".html") || newFile.getName().toLowerCase().endsWith(".htm");

                if (oldFile.renameTo(newFile)) {
                    fragment.refreshList();
                    // The editor spinner is refreshed when either name ends in .html or .htm.
                    // Renaming page.txt to page.html and renaming index.htm to notes.txt both
                    // update it. A failed renameTo changes nothing and shows no message.
                    if (wasHtml || isHtml) {
                        fragment.updateEditorSpinner();
                    }
                }
                break;
            case 1:
                FirstFragment firstFragment = (FirstFragment) host;
                String projectName = (String) target;
                final AlertDialog progressDialog = (AlertDialog) view;
                // The project folder at projects/<name> under the app's files dir is removed
                // before either dialog is closed. The FragmentRunnable follow-up is posted to the
                // UI thread only while the fragment is still attached to an activity.
                FirstFragment.deleteRecursively(new File(firstFragment.requireContext().getFilesDir(), "projects/" + projectName));
                d.dismiss();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (firstFragment.getActivity() != null) {
                    firstFragment.getActivity().runOnUiThread(new FragmentRunnable(firstFragment, 2));
                }
                break;
            default:
                Activity ctx = (Activity) host;
                String url = (String) target;
                WebView wv = (WebView) view;
                if (w == 0) { // Copy
                    ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        cm.setPrimaryClip(ClipData.newPlainText("URL", url));
                        String msg = wv.getContext().getString(2132017472);
                        // Below API 33 a message is shown here. From API 33 on, the system shows
                        // its own confirmation when the clipboard changes.
                        if (Build.VERSION.SDK_INT < 33) {
                            DocumentUtils.showMessageText(wv, msg, -1);
                        }
                    }
                } else if (w == 1) { // Open
                    try {
                        Intent intent = FileOpenUtils.buildOpenIntent(ctx, url);
                        if (intent != null) {
                            ctx.startActivity(intent);
                        } else {
                            // A null intent is turned into an exception so that it reaches the
                            // same catch and message as a failed startActivity.
                            throw new IllegalArgumentException("not shareable: ".concat(url));
                        }
                    } catch (Exception e) {
                        DocumentUtils.showMessage(wv, 2132017475, -1);
                    }
                } else { // Share
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    // The chooser has no title, and a failure to start it is ignored without any
                    // message.
                    try { ctx.startActivity(Intent.createChooser(shareIntent, null)); } catch (Exception ignored) { }
                }
                break;
        }
    }
}
