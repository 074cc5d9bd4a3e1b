package app.viewer;

// Editor fragment tasks: mode 0 refreshes the word-wrap icon and shows the
// notice, mode 1 saves pending changes, otherwise shows the notice.
public final class DelayedEditorAction implements Runnable {
    public final EditorFragment editor;
    public final int mode;

    public DelayedEditorAction(EditorFragment editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                editor.updateWordWrapIcon();
                editor.showUnavailableMessage();
                return;
            case 1:
                // Saving requires both u() and unsaved changes. This save passes true; the toolbar
                // save passes false.
                if (editor.isAdded() && editor.hasUnsavedChanges()) {
                    editor.saveFile(true);
                }
                return;
            default:
                editor.showUnavailableMessage();
                return;
        }
    }
}
