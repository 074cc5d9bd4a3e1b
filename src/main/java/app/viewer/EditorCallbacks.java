package app.viewer;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

// Inserts symbols into the editor and tracks keyboard visibility from window insets.
public final class EditorCallbacks
        implements SearchView.OnCloseListener, SymbolInsertListener, OnApplyWindowInsetsListener {

    public final EditorFragment editor;

    public EditorCallbacks(EditorFragment editor) {
        this.editor = editor;
    }

    // Replaces the selection with the first text; with a second text the
    // selection is wrapped, or the cursor is placed between both texts.
    @Override
    public void insertSymbol(String string, String string2) {
        EditorFragment editorFragment = this.editor;
        CodeEditor editorView = editorFragment.editor;
        if (editorView != null) {
            // The cursor's left and right ends can come in either order, so min and max put them
            // in order.
            int min = Math.min(editorView.getCursor().getLeft(), editorFragment.editor.getCursor().getRight());
            int max = Math.max(editorFragment.editor.getCursor().getLeft(), editorFragment.editor.getCursor().getRight());
            if (string2 == null) {
                editorFragment.editor.getText().replace(min, max, string);
                return;
            }
            // With a selection, the selected text is put between both strings, and the result
            // replaces the selection.
            if (min != max) {
                String substring = editorFragment.editor.getText().subSequence(min, max).toString();
                editorFragment.editor.getText().replace(min, max, string + substring + string2);
            } else {
                editorFragment.editor.getText().replace(min, max, string + string2);
                // The cursor lands right after string, between the two texts, also when string2
                // holds a line break. For example, "(" and ")" leaves it inside the parentheses.
                CharPosition between = editorFragment.editor.getText().getIndexer().getCharPosition(min + string.length());
                editorFragment.editor.setSelection(between.line, between.column);
            }
        }
    }

    // Type 8 is the IME inset type.
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        boolean isIMEVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
        // The scroll bar stays shown while the keyboard is visible. The insets are returned
        // unchanged, not consumed.
        this.editor.alwaysShowScroll = isIMEVisible;
        this.editor.updateScrollVisibility();
        return windowInsets;
    }

    // Closing the search view clears the search highlights; false lets it close as usual.
    @Override
    public boolean onClose() {
        this.editor.stopSearch2();
        return false;
    }

}
