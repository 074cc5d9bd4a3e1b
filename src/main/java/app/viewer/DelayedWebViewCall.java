/*
 * Runnable that, when run, hands its stored WebView and timestamp back to HtmlPageLoader.pollPage.
 * The kind value only selects a switch branch, and both branches make that same call.
 */
package app.viewer;

import android.webkit.WebView;

public final class DelayedWebViewCall implements Runnable {
    public final int kind;
    public final HtmlPageLoader owner;
    public final WebView webView;
    public final long timestamp;

    public DelayedWebViewCall(HtmlPageLoader htmlPageLoader, WebView webView, long j, int i) {
        this.kind = i;
        this.owner = htmlPageLoader;
        this.webView = webView;
        this.timestamp = j;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.pollPage(this.webView, this.timestamp);
                break;
            default:
                this.owner.pollPage(this.webView, this.timestamp);
                break;
        }
    }
}
