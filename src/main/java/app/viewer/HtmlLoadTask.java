package app.viewer;

import android.net.Uri;
import android.webkit.WebView;

import com.ixsator.htmlviewer.HtmlViewPage;

import java.io.File;

// Loads rendered HTML into the page web view on the UI thread. Skipped when
// the page's load version no longer matches the one this task was made for.
public final class HtmlLoadTask implements Runnable {
    public HtmlLoadTask(HtmlViewPage page, int tabId, boolean useFile, File file, String baseUrl, String html) {
        this.page = page;
        this.tabId = tabId;
        this.useFile = useFile;
        this.file = file;
        this.baseUrl = baseUrl;
        this.html = html;
    }

    public final HtmlViewPage page;
    public final int tabId;
    public final boolean useFile;
    public final File file;
    public final String baseUrl;
    public final String html;

    @Override
    public final void run() {
        HtmlViewPage page = this.page;
        if (page.isAdded()) {
            WebView wv = page.webView;
            // When htmlVersion has moved on from the value this task captured, a later load owns
            // the view and this stale result is dropped.
            if (wv != null && tabId == this.page.previewGeneration) {
                if (useFile) {
                    wv.loadUrl(Uri.fromFile(file).toString());
                } else {
                    wv.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                }
            }
        }
    }
}
