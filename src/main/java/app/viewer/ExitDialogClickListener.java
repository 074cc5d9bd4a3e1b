/*
 * Handles the buttons of the project editor's exit dialog: mode 0 saves the editor's file and then
 * closes the activity, and any other mode discards the edits and closes it.
 */
package app.viewer;

import android.content.DialogInterface;

import com.ixsator.htmlviewer.ProjectEditorActivity;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ProjectEditorActivity activity;


    public ExitDialogClickListener(ProjectEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
            ProjectEditorActivity self = activity;
            var adapter = self.pagerAdapter;
            EditorFragment ef = adapter.editorFragment;
            // A null editor fragment is skipped, so the activity still finishes but nothing is
            // saved.
            if (ef != null) {
                ef.saveFile(false);
            }
            // Saving happens before finish, so the file is written before the activity starts to
            // close.
            self.finish();
            break;
        }
        default: {
            int na = ProjectEditorActivity.DEFAULT_TAB;
            EditorFragment discarded = activity.pagerAdapter.editorFragment;
            // Discarding puts the saved text back, so the editor's save on pause finds nothing to write.
            if (discarded != null && discarded.editor != null) discarded.editor.setText(discarded.savedText);
            activity.finish();
            break;
        }
        }
    }
}
