package com.ixsator.htmlviewer;

import ads.webview.DelegatingWebViewClient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.viewer.WebViewConsumer;

public class RenderSafeWebView extends WebView {

    public WebViewConsumer renderProcessGoneListener;
    public WebViewClient webClient;

    public RenderSafeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Starts as a plain client so getWebViewClient has a value before any caller sets one.
        webClient = new WebViewClient();
        // In the layout editor only the stored client is set and no delegating client is
        // installed.
        if (isInEditMode()) {
            return;
        }
        // Installed through super because the overridden setWebViewClient only stores its argument
        // and would never reach the WebView.
        super.setWebViewClient(new DelegatingWebViewClient(3, this));
    }

    // Replaces this view in its parent with a fresh instance that keeps the id,
    // visibility, layout params and listener, then destroys this one. Returns
    // null if the view has no parent.
    public final RenderSafeWebView recreate() {
        ViewGroup view;
        if (getParent() instanceof ViewGroup) {
            view = (ViewGroup) getParent();
        } else {
            view = null;
        }
        RenderSafeWebView view2 = null;
        if (view != null) {
            int index = view.indexOfChild(this);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            RenderSafeWebView view3 = new RenderSafeWebView(getContext());
            // The one-argument constructor sets nothing, so the two-argument constructor's client
            // setup is repeated here for the replacement.
            view3.webClient = new WebViewClient();
            if (!view3.isInEditMode()) {
                view3.setInternalWebViewClient(new DelegatingWebViewClient(3, view3));
            }
            view3.setId(getId());
            view3.setVisibility(getVisibility());
            view3.setOnRenderProcessGoneListener(renderProcessGoneListener);
            // Removed before adding so the new view takes exactly the index this one held.
            view.removeViewAt(index);
            view.addView(view3, index, layoutParams);
            view2 = view3;
        }
        // Dropped before destroy so this instance no longer holds the listener now passed on to
        // the replacement.
        renderProcessGoneListener = null;
        destroy();
        return view2;
    }

    @Override
    public WebViewClient getWebViewClient() {
        // Returns the stored client, not the delegating client actually installed on the WebView.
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

    private void setInternalWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }
}
