package app.viewer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

/**
 * Receives the link of a long-pressed image link (WebView.requestFocusNodeHref puts it under
 * "url") and offers it in the share dialog.
 */
public final class LinkHandler extends Handler {
    public final Activity activity;
    public final WebView webView;

    public LinkHandler(Looper looper, Activity activity, WebView webView) {
        super(looper);
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        String url = msg.getData().getString("url");
        if (url != null && !url.isEmpty() && !activity.isFinishing()) {
            FileOpenUtils.showShareDialog(activity, webView, url);
        }
    }
}
