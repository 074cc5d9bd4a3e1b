/*
 * On each spinner selection, the file path at that position becomes the preview's current file,
 * and the preview renders it.
 */
package app.viewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * The preview page's file spinner (kind 1): picking a row shows that file.
 */
public final class FileSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final PreviewFragment preview;

    public FileSelectionListener(int kind, PreviewFragment preview) {
        this.kind = kind;
        this.preview = preview;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        PreviewFragment frag = this.preview;
        // The spinner position indexes filePaths directly, so its rows must be in the same order
        // as that list.
        frag.currentFilePath = frag.filePaths.get(position);
        frag.renderCurrentFile();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
