package viewer;

import io.github.rosemoe.sora.widget.CodeEditor;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * After a pinch zoom of the code editor: scrolls so that the line and column that were under the
 * pinch centre are there again at the new text size. Posted a few times while the editor lays out;
 * a newer touch (touchGeneration) cancels the rest.
 */
public final class ZoomFrameRunnable implements Runnable {
    public final HtmlViewPage page;
    public final int generation;
    public final int line;
    public final int column;
    public final float pivotY;

    public ZoomFrameRunnable(HtmlViewPage page, int generation, int line, int column, float pivotY) {
        this.page = page;
        this.generation = generation;
        this.line = line;
        this.column = column;
        this.pivotY = pivotY;
    }

    @Override
    public void run() {
        CodeEditor editor = page.codeEditor;
        if (generation != page.touchGeneration || editor == null) {
            return;
        }
        // The layout gives the bottom of the line's row; its middle is put back under the pivot.
        float rowMiddle = editor.getLayout().getCharLayoutOffset(line, column)[0] - editor.getRowHeight() / 2.0F;
        int targetY = Math.max(0, Math.round(rowMiddle - pivotY));
        editor.getScroller().forceFinished(true);
        editor.getScroller().startScroll(editor.getOffsetX(), editor.getOffsetY(), 0, targetY - editor.getOffsetY(), 0);
        editor.invalidate();
    }
}
