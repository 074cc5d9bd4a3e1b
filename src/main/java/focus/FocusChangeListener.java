package focus;

import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * Focus listener; kind 4: HtmlViewPage's code editor, whose symbol bar shows only while it has
 * the focus (or the keyboard is up).
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (kind == 4) {
            ((HtmlViewPage) target).updateSymbolBar();
        }
    }
}
