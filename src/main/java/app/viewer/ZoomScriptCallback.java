package app.viewer;

import android.webkit.ValueCallback;

import br.tiagohm.codeview.CodeView;

import com.ixsator.htmlviewer.HtmlViewPage;

// Runs after the zoom script returned: applies the zoom and then scrolls the
// code view so the remembered row lands at the interpolated position.
public final class ZoomScriptCallback implements ValueCallback {
    public ZoomScriptCallback(HtmlViewPage viewPage, CodeView codeView, float zoomStart, float zoomTarget, float zoomRatio) {
        this.viewPage = viewPage;
        this.codeView = codeView;
        this.zoomStart = zoomStart;
        this.zoomTarget = zoomTarget;
        this.zoomRatio = zoomRatio;
    }

    public final HtmlViewPage viewPage;
    public final CodeView codeView;
    public final float zoomStart;
    public final float zoomTarget;
    public final float zoomRatio;

    @Override
    public final void onReceiveValue(Object panelTop) {
        if (viewPage.codeView != codeView || viewPage.zoomController == null) {
            return; // The code view was replaced in the meantime
        }
        // Zoom is applied first so the script below measures the row in the new layout.
        viewPage.zoomController.applyZoom(zoomStart);
        // requestAnimationFrame plus setTimeout 0 wait for that layout. want runs from zoomTarget
        // (ratio 0) to __zoomTop (ratio 1): target 100, top 300, ratio 0.25 gives
        // 100-(100-300)*0.25 = 150.
        codeView.evaluateJavascript(
                "requestAnimationFrame(function(){setTimeout(function(){"
                        + "var r=window.__zoomRow;if(!r)return;"
                        + "var want=" + zoomTarget + "-(" + zoomTarget + "-window.__zoomTop)*" + zoomRatio + ";"
                        + "window.scrollBy(0,r.getBoundingClientRect().top-want);"
                        + "},0);})",
                null);
    }
}
