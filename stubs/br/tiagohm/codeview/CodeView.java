/*
 * Stand-in for the CodeView library (com.github.tiagohm:CodeView, br.tiagohm.codeview), which no
 * Maven registry reachable here serves. It holds only the members the app calls. The view is a
 * WebView; setCode shows the code at once as escaped text in a <pre> block (no highlighting of its
 * own: the app renders its own highlighted page into it); language and theme change nothing.
 */
package br.tiagohm.codeview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CodeView extends WebView {
    public CodeView(Context context) {
        super(context);
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeView setCode(String code) {
        String escaped = code == null ? "" : code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        loadDataWithBaseURL("", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body style=\"margin:0\">"
                + "<pre style=\"margin:8px;font-size:14px\">" + escaped + "</pre></body></html>", "text/html", "UTF-8", "");
        return this;
    }

    public CodeView setLanguage(Language language) {
        return this;
    }

    public CodeView setTheme(Theme theme) {
        return this;
    }
}
