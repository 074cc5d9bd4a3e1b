package app.viewer;

import android.content.DialogInterface;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.R;

import java.io.File;
import java.util.ArrayList;

// Applies the move/copy target chosen from the directory-picker dialog.
public final class FileMoveDialogListener implements DialogInterface.OnClickListener {
    public FileMoveDialogListener(ProjectFilesFragment fragment, ArrayList targets, boolean move, File source) {
        this.fragment = fragment;
        this.targets = targets;
        this.move = move;
        this.source = source;
    }

    public final ProjectFilesFragment fragment;
    public final ArrayList targets;
    public final boolean move;
    public final File source;

    @Override
    public final void onClick(DialogInterface d, int w) {
        // w is the clicked row, so targets must list directories in the same order as the dialog
        // items.
        File targetDir = (File) targets.get(w);
        ProjectFilesFragment fragment = this.fragment;
        boolean move = this.move;
        File source = this.source;
        // A folder never goes into itself or one of its own subfolders.
        if ((targetDir.getAbsolutePath() + "/").startsWith(source.getAbsolutePath() + "/")) return;
        if (move) {
            // Move by renaming into the target directory
            File dest = new File(targetDir, source.getName());
            // An existing entry of the same name is never overwritten; if renameTo fails nothing
            // else happens.
            if (!dest.exists() && source.renameTo(dest)) {
                fragment.refreshList();
                // Only HTML files feed the editor spinner, so it is refreshed just when one of
                // those changed.
                if (source.getName().toLowerCase().endsWith(".html") || source.getName().toLowerCase().endsWith(".htm")) {
                    fragment.updateEditorSpinner();
                }
            }
        } else {
            File dest = new File(targetDir, source.getName());
            // Same rule as a move: never copy over an existing entry. On a copy error the partial
            // copy is removed and the user is told.
            if (!dest.exists()) {
                try {
                    if (source.isDirectory()) {
                        ProjectFilesFragment.copyDirectory(source, dest);
                    } else {
                        ProjectFilesFragment.copyFile(source, dest);
                    }
                    fragment.refreshList();
                    if (source.getName().toLowerCase().endsWith(".html") || source.getName().toLowerCase().endsWith(".htm")) {
                        fragment.updateEditorSpinner();
                    }
                } catch (Exception e) {
                    FirstFragment.deleteRecursively(dest);
                    fragment.refreshList();
                    DocumentUtils.showMessage(fragment.getView(), R.string.copy_failed, 0);
                }
            }
        }
    }
}
