/*
 * Stand-in for the CodeView library (com.github.tiagohm:CodeView, br.tiagohm.codeview), which no
 * Maven registry reachable here serves. It holds only the members the app calls. The view is a
 * WebView; setCode/setLanguage/setTheme keep the values and show the code at once as escaped text
 * in a <pre> block (no highlighting of its own: the app renders its own highlighted page into it).
 */
package br.tiagohm.codeview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CodeView extends WebView {
    private String code = "";
    private Language language = Language.AUTO;
    private Theme theme = Theme.ATELIER_FOREST_LIGHT;

    public CodeView(Context context) {
        super(context);
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeView setCode(String code) {
        this.code = code == null ? "" : code;
        show();
        return this;
    }

    public CodeView setLanguage(Language language) {
        this.language = language;
        return this;
    }

    public CodeView setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    private void show() {
        String escaped = code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        loadDataWithBaseURL("", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body style=\"margin:0\">"
                + "<pre style=\"margin:8px;font-size:14px\">" + escaped + "</pre></body></html>", "text/html", "UTF-8", "");
    }
}
