/*
 * Callback interface that takes a single RenderSafeWebView as its value.
 */
package app.viewer;

import com.ixsator.htmlviewer.RenderSafeWebView;

public interface WebViewConsumer {
    void accept(RenderSafeWebView value);
}
