package dispatch;

import androidx.activity.OnBackPressedCallback;

import com.ixsator.htmlviewer.WordViewerActivity;
import com.ixsator.htmlviewer.ProjectEditorActivity;

import app.viewer.EditorFragment;
import app.viewer.ExitDialogClickListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Back-press callback of the app's screens, chosen by kind; the screen says whether it starts
 * enabled. Kind 10: the Word viewer's search bar is open, and back closes it (clearSearch also
 * disables the callback again).
 */
public final class BackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackCallback(int kind, Object target, boolean enabled) {
        super(enabled);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 10:
                ((WordViewerActivity) target).clearSearch();
                return;
            case 4: {
                // The HTML viewer: back closes the page, and its graph shows the page it came from.
                androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) target;
                if (!androidx.navigation.fragment.NavHostFragment.findNavController(page).navigateUp()) {
                    setEnabled(false);
                    page.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
                return;
            }
            case 8:
                // Sign screen: back asks before discarding placed signatures, like the toolbar's up.
                ((com.ixsator.htmlviewer.SignaturePlacementActivity) target).confirmExit();
                return;
            case 7: {
                // Project editor: leaving with unsaved editor changes asks to save them first.
                ProjectEditorActivity activity = (ProjectEditorActivity) target;
                EditorFragment editor = activity.pagerAdapter == null ? null : activity.pagerAdapter.editorFragment;
                if (editor == null || !editor.hasUnsavedChanges()) {
                    activity.finish();
                    return;
                }
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(com.ixsator.htmlviewer.R.string.project_unsaved_title)
                        .setMessage(com.ixsator.htmlviewer.R.string.project_unsaved_message)
                        .setPositiveButton(com.ixsator.htmlviewer.R.string.save, new ExitDialogClickListener(activity, 0))
                        .setNegativeButton(com.ixsator.htmlviewer.R.string.project_discard, new ExitDialogClickListener(activity, 1))
                        .setNeutralButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            default:
                return;
        }
    }
}
