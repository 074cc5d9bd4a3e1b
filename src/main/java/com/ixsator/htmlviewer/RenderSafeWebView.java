/*
 * A WebView that always installs a DelegatingWebViewClient, built with code 3 and this view, as
 * its real client. The client passed to setWebViewClient is only stored in webClient and handed
 * back by getWebViewClient. recreate swaps this view out of its parent for a new instance with the
 * same client setup, then destroys this one.
 */
package com.ixsator.htmlviewer;

import ads.webview.DelegatingWebViewClient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.viewer.WebViewConsumer;

public class RenderSafeWebView extends WebView {

    /**
     * Passed on to the replacement in recreate and cleared before this instance is destroyed.
     */
    public WebViewConsumer renderProcessGoneListener;
    /**
     * The two-argument constructor sets this to a plain WebViewClient. The one-argument
     * constructor leaves it null, so recreate assigns it right after construction.
     */
    public WebViewClient webClient;

    public RenderSafeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        webClient = new WebViewClient();
        // In edit mode (layout preview) the delegating client is not installed, but webClient is
        // already set.
        if (isInEditMode()) {
            return;
        }
        // Calls super directly because this class's own setWebViewClient override only stores the
        // client.
        super.setWebViewClient(new DelegatingWebViewClient(3, this));
    }

    // Replaces this view in its parent with a fresh instance that keeps the id,
    // visibility, layout params and listener, then destroys this one. Returns
    // null if the view has no parent.
    public final RenderSafeWebView recreate() {
        ViewGroup parent;
        if (getParent() instanceof ViewGroup) {
            parent = (ViewGroup) getParent();
        } else {
            parent = null;
        }
        RenderSafeWebView replacement = null;
        if (parent != null) {
            // Index taken before removal so the replacement goes back into the same slot.
            int index = parent.indexOfChild(this);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The one-argument constructor sets up no clients, so the next three steps repeat what
            // the two-argument constructor does.
            RenderSafeWebView freshView = new RenderSafeWebView(getContext());
            freshView.webClient = new WebViewClient();
            if (!freshView.isInEditMode()) {
                freshView.setInternalWebViewClient(new DelegatingWebViewClient(3, freshView));
            }
            freshView.setId(getId());
            freshView.setVisibility(getVisibility());
            freshView.setOnRenderProcessGoneListener(renderProcessGoneListener);
            parent.removeViewAt(index);
            parent.addView(freshView, index, layoutParams);
            replacement = freshView;
        }
        // Dropped before destroy so the dead instance no longer holds the listener that now
        // belongs to the replacement.
        renderProcessGoneListener = null;
        destroy();
        return replacement;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webClient;
    }

    public void setOnRenderProcessGoneListener(WebViewConsumer renderProcessGoneListener) {
        this.renderProcessGoneListener = renderProcessGoneListener;
    }

    // Only stores the client; the client installed on the WebView itself stays in place.
    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        WebViewClient client = webViewClient;
        if (webViewClient == null) {
            client = new WebViewClient();
        }
        this.webClient = client;
    }

    public RenderSafeWebView(Context context) {
        super(context);
    }

    /**
     * Lets recreate reach the superclass setter on another instance, bypassing the storing
     * override.
     */
    private void setInternalWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }
}
