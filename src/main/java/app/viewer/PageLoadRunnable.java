/*
 * Delayed task posted by PageWebViewClient2 after a page finishes loading. Kind 0 shows
 * HtmlViewPage's warning when the import session has counted requests but completed none. Any
 * other kind re-activates the element inspector if it is still active.
 */
package app.viewer;

import com.ixsator.htmlviewer.HtmlViewPage;

import loader.ImportProgress;

import java.util.concurrent.atomic.AtomicInteger;

public final class PageLoadRunnable implements Runnable {

    public final int kind;
    public final PageWebViewClient2 client;

    public PageLoadRunnable(PageWebViewClient2 client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {

        switch (kind) {

            case 0:
                HtmlViewPage page = client.page;
                ImportProgress cacheSession = page.importProgress;
                // For example, requestCount 3 with completedCount 0 shows the warning, while
                // completedCount 1 or requestCount 0 does not.
                if (cacheSession != null && ((AtomicInteger) cacheSession.requestCount).get() > 0) {
                    if (((AtomicInteger) cacheSession.completedCount).get() == 0) {
                        page.showUntrustedWarning();
                    }
                }
                break;

            default:

                ElementInspector inspector = client.page.inspector;
                // The active flag is checked again because the inspector can be switched off
                // during the delay.
                if (inspector != null && inspector.active) {
                    inspector.activate();
                }
                break;
        }
    }
}
