package app.viewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.core.FileDeleteAction;
import dispatch.DocumentPickerFragment;
import ui.AlertDialog2;

import java.io.File;

/**
 * Handles one dialog button. kind picks the action: 0 deletes the current folder, 1 creates a
 * project, and any other value opens the system document picker.
 */
public final class DialogActionListener implements View.OnClickListener {
    public final ProjectFilesFragment owner;
    public final AlertDialog2 dialog;
    public final int kind;

    public DialogActionListener(final ProjectFilesFragment request, final AlertDialog2 alertDialog, final int buttonId) {
        this.kind = buttonId;
        this.owner = request;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View buttonView) {
        switch (kind) {
            case 0: {
                // confirm deleting the current folder
                dialog.dismiss();
                ProjectFilesFragment owner = this.owner;
                // The top of pathStack is the folder being shown. It is captured now, so the
                // delete acts on this folder even if navigation changes later.
                File currentDir = (File) owner.pathStack.peek();
                owner.showInputDialog(owner.getText(R.string.title_delete_folder),
                        owner.getText(R.string.msg_del_folder),
                        owner.getText(R.string.action_delete),
                        R.id.nav_trash,
                        new FileDeleteAction(4, owner, currentDir));
                break;
            }
            case 1: {
                ProjectFilesFragment owner = this.owner;
                dialog.dismiss();
                owner.showInputDialog(owner.getText(R.string.create_project),
                        owner.getText(R.string.project_files),
                        owner.getText(R.string.create),
                        R.id.nav_create_project,
                        new FileBrowserActions(owner)
                );
                break;
            }
            default: {
                // let the user pick a document to open
                DocumentPickerFragment dpFragment = owner;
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
                    if (dpFragment.anchorView != null) {
                        DocumentUtils.showMessage(dpFragment.anchorView, R.string.msg_no_file_mgr, 0);
                        break;
                    }
                    break;
                }
            }
        }
    }
}
