package viewer;

import android.view.MotionEvent;
import android.view.View;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * Touch listener of HtmlViewPage's code editor (view 0) and code view (view 1): lets the page's
 * pinch detector see the touches first (HtmlViewPage.handleScaleTouch).
 */
public final class ScaleTouchListener implements View.OnTouchListener {
    public final HtmlViewPage page;
    public final int view;

    public ScaleTouchListener(HtmlViewPage page, int view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return page.handleScaleTouch(v, event);
    }
}
