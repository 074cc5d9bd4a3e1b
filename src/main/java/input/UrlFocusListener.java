package input;

import android.view.View;

import com.ixsator.htmlviewer.WebViewAct;

/**
 * Focus listener of the browser's URL field (kind 5, target WebViewAct). While the field has focus
 * its text is left to the user; when it loses focus it shows the page's address again.
 */
public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public UrlFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        WebViewAct web = (WebViewAct) target;
        if (!hasFocus && web.webView != null) {
            web.updateUrlField(web.webView.getUrl());
        }
    }
}
