package com.google.android.gms.internal.ads;

import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient for its WebViews, chosen by kind (the owner it serves): 1
 * HtmlPageLoader, 2 ContentLoaderTask, 3 WebViewAct. It keeps the stock chrome behaviour.
 */
public final class af extends WebChromeClient {
    public final int kind;
    public final Object target;

    public af(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
