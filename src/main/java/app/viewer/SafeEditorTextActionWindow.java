package app.viewer;

import android.view.View;
import android.view.WindowManager;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.component.EditorTextActionWindow;

// Text action window that only shows while its editor is attached to a window.
public final class SafeEditorTextActionWindow extends EditorTextActionWindow {

    public SafeEditorTextActionWindow(CodeEditor editor) {
        super(editor);
    }

    @Override
    public void show() {
        View editor = getEditor();
        // Adding a popup for a detached view throws BadTokenException. Checking attachment and the
        // token first avoids that in the usual case.
        if (!editor.isAttachedToWindow() || editor.getWindowToken() == null) {
            return;
        }
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            // Window token went away between the check and the add - ignore.
        }
    }
}
