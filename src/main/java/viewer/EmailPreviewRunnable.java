/*
 * The same object runs twice. First, on a background thread, it renders the message and writes it
 * to the file. Then it reposts itself to the UI thread, where it loads that file into the page's
 * WebView. The private written flag tells the two passes apart.
 */
package viewer;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.viewer.DocumentUtils;
import app.viewer.EmlRenderer;
import app.viewer.PageWebViewClient;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.R;

import mail.ParsedMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Shows an e-mail in HtmlViewPage's preview: builds the page (EmlRenderer) and writes it to the
 * cache file off the main thread, then loads it there with the e-mail client (PageWebViewClient
 * mode 0: links go to HtmlViewPage.handleLinkClick, remote content only once the user allowed it).
 * A newer render (emailPreviewGeneration) drops this one.
 */
public final class EmailPreviewRunnable implements Runnable {
    public final HtmlViewPage page;
    public final File file;
    public final int generation;
    public final ParsedMessage message;
    public final boolean darkMode;
    public final boolean remoteContent;
    /**
     * False until the file has been fully written; once true, it switches run() from its write
     * pass to its load pass.
     */
    private boolean written;

    public EmailPreviewRunnable(HtmlViewPage page, File file, int generation, ParsedMessage message, boolean darkMode,
            boolean remoteContent) {
        this.page = page;
        this.file = file;
        this.generation = generation;
        this.message = message;
        this.darkMode = darkMode;
        this.remoteContent = remoteContent;
    }

    @Override
    public void run() {
        if (!written) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(EmlRenderer.buildDocument(message, darkMode, remoteContent));
            } catch (Exception e) {
                Log.w("EmailPreviewRunnable", "Could not render e-mail preview", e);
                Activity activity = page.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> DocumentUtils.showMessage(page.getView(), R.string.error_loading_source, 0));
                }
                return;
            }
            written = true;
            Activity activity = page.getActivity();
            if (activity != null) {
                // Reposting this object with written now true makes the UI thread take the load
                // branch. With no activity, nothing is loaded.
                activity.runOnUiThread(this);
            }
            return;
        }
        WebView webView = page.webView;
        // A newer render changes emailPreviewGeneration, so a pass built with generation 3 quits
        // once the page holds 4. A detached page or a missing WebView also stops here.
        if (generation != page.emailPreviewGeneration || !page.isAdded() || webView == null) {
            return;
        }
        if (page.previewClient == null) {
            page.previewClient = new PageWebViewClient(page, 0);
        }
        webView.setWebViewClient(page.previewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkLoads(!remoteContent);
        webView.loadUrl(Uri.fromFile(file).toString());
    }
}
