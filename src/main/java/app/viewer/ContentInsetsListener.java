package app.viewer;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets listener of the edge-to-edge screens, by kind: 1 the Word viewer's root, 25 the root of a
 * ToolbarActivity (lessons, Try it), 22 the crop screen's and 29 the sign screen's root. All pad
 * the view by the system bars and the display cutout, so the toolbar and the content stay clear of them.
 */
public final class ContentInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public ContentInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
