package layout;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * Window insets of HtmlViewPage's root: keeps the content above the keyboard (bottom padding is
 * the larger of the layout's own and the keyboard's height) and tells the page whether the
 * keyboard is up, which the editor's symbol bar follows.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int paddingBottom;
    public final HtmlViewPage page;

    public PaddingInsetsListener(int paddingBottom, HtmlViewPage page) {
        this.paddingBottom = paddingBottom;
        this.page = page;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        boolean keyboardShown = insets.isVisible(WindowInsetsCompat.Type.ime());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                keyboardShown ? Math.max(paddingBottom, ime.bottom) : paddingBottom);
        if (page.keyboardShown != keyboardShown) {
            page.keyboardShown = keyboardShown;
            page.updateSymbolBar();
        }
        return insets;
    }
}
