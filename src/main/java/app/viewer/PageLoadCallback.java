package app.viewer;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.ixsator.htmlviewer.HtmlViewPage;

// Writes the page HTML returned by evaluateJavascript (unquoted) to the chosen
// Uri; shows a message when nothing came back.
public final class PageLoadCallback implements ValueCallback {
    public PageLoadCallback(HtmlViewPage viewPage, Context ctx, Uri uri) {
        this.viewPage = viewPage;
        this.ctx = ctx;
        this.uri = uri;
    }

    public final HtmlViewPage viewPage;
    public final Context ctx;
    public final Uri uri;

    @Override
    public final void onReceiveValue(Object value) {
        String html = DocumentUtils.unquoteString((String) value);
        // Null or empty results skip the write, so no empty file is produced.
        if (html != null && !html.isEmpty()) {
            viewPage.writeTextToUri(ctx, uri, html);
        } else if (viewPage.isAdded() && viewPage.getView() != null) {
            DocumentUtils.showMessage(
                    viewPage.getView(), 2132017345, 0);
        }
    }
}
