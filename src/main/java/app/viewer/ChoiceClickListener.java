package app.viewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.ActionHandler;

import com.ixsator.htmlviewer.R;

import java.io.File;

/**
 * Handles one dialog button. kind picks the action: 0 creates a file in the current folder, 1
 * creates a folder, and any other value opens the system document picker.
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final ProjectFilesFragment owner;
    public final AlertDialog dialog;
    public final int kind;

    public ChoiceClickListener(final ProjectFilesFragment request, final AlertDialog alertDialog, final int buttonId) {
        this.kind = buttonId;
        this.owner = request;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View buttonView) {
        switch (kind) {
            case 0: {
                // ask for the name of a new file in the current folder
                dialog.dismiss();
                ProjectFilesFragment owner = this.owner;
                // The top of pathStack is the folder being shown. It is captured now, so the
                // file goes into this folder even if navigation changes later.
                File currentDir = (File) owner.pathStack.peek();
                owner.showInputDialog(owner.getText(R.string.title_delete_folder),
                        owner.getText(R.string.msg_del_folder),
                        owner.getText(R.string.action_delete),
                        R.drawable.ic_project_file,
                        new ActionHandler(4, owner, currentDir));
                break;
            }
            case 1: {
                ProjectFilesFragment owner = this.owner;
                dialog.dismiss();
                owner.showInputDialog(owner.getText(R.string.create_project),
                        owner.getText(R.string.project_files),
                        owner.getText(R.string.create),
                        R.drawable.ic_folder_managed,
                        new FileBrowserActions(owner)
                );
                break;
            }
            default: {
                // let the user pick a document to open
                ProjectFilesFragment dpFragment = owner;
                // Throws NullPointerException here when owner is null, before the dialog is
                // dismissed.
                dpFragment.getClass();
                dialog.dismiss();
                Intent pickOpenDocument = new Intent("android.intent.action.OPEN_DOCUMENT");
                pickOpenDocument.addCategory("android.intent.category.OPENABLE");
                pickOpenDocument.setType("*/*");
                try {
                    // The result comes back to the fragment under request code 1001, so its result
                    // handler must check for that same code.
                    dpFragment.startActivityForResult(pickOpenDocument, 1001);
                    break;
                }
                catch (ActivityNotFoundException e) {
                    // Without an anchor view, a missing file manager passes silently.
                    if (dpFragment.getView() != null) {
                        DocumentUtils.showMessage(dpFragment.getView(), R.string.msg_no_file_mgr, 0);
                        break;
                    }
                    break;
                }
            }
        }
    }
}
