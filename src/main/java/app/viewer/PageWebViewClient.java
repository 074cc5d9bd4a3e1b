/*
 * A WebViewClient whose behaviour is chosen by the mode fixed at construction. Modes 0 and 1 hide
 * the page's progress and apply its zoom once loading ends. They send every link click to the page
 * and answer disallowed resource requests with an empty body. Mode 2 recovers from a crashed
 * renderer by putting a new CodeView in the old view's place. Other modes fall back to the default
 * WebViewClient. All modes read or update shared fields on the page: zoomController, codeView,
 * scaleDetector and loadRemoteContent.
 */
package app.viewer;

import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.tiagohm.codeview.CodeView;

import com.ixsator.htmlviewer.HtmlViewPage;

import viewer.ScaleTouchListener;

import java.io.ByteArrayInputStream;
import java.util.Locale;

public final class PageWebViewClient extends WebViewClient {
    public final int mode;
    public final HtmlViewPage page;

    public PageWebViewClient(HtmlViewPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(webView, url);
                page.hideProgress();
                ZoomLevel zoom = page.zoomController;
                if (zoom != null) {
                    // The text zoom percent treats 14 as 100%. For example, a zoom of 21 gives 21
                    // / 14 * 100 = 150.
                    webView.getSettings().setTextZoom(Math.round(zoom.zoom / 14.0f * 100.0f));
                    break;
                }
                break;
            }
            case 1: {
                super.onPageFinished(webView, url);
                page.hideProgress();
                ZoomLevel zoom = page.zoomController;
                if (zoom != null) {
                    webView.getSettings().setTextZoom(Math.round(zoom.zoom / 14.0f * 100.0f));
                    break;
                }
                break;
            }
            default:
                super.onPageFinished(webView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 0: {
                // Returning true stops the WebView from navigating by itself, so the page alone
                // decides what a click does.
                HtmlViewPage.handleLinkClick(page, webResourceRequest.getUrl());
                return true;
            }
            case 1: {
                HtmlViewPage.handleLinkClick(page, webResourceRequest.getUrl());
                return true;
            }
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (mode) {
            case 0: {
                // This is the older String overload, and a null URL is passed on as a null Uri.
                HtmlViewPage.handleLinkClick(page, url == null ? null : Uri.parse(url));
                return true;
            }
            case 1: {
                HtmlViewPage.handleLinkClick(page, url == null ? null : Uri.parse(url));
                return true;
            }
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (mode) {
            case 2: {
                // replace the crashed view with a fresh CodeView in the same slot
                CodeView newCv;
                ViewGroup parent = null;
                // The parent stays null when the view is detached or its parent is not a
                // ViewGroup.
                if (view.getParent() instanceof ViewGroup) parent = (ViewGroup) view.getParent();
                if (parent != null && page.isAdded()) {
                    // The index and layout params are taken before removal, so the new view gets
                    // the same slot and layout. Its id and padding are copied as well.
                    int index = parent.indexOfChild(view);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    newCv = new CodeView(view.getContext());
                    newCv.setId(view.getId());
                    newCv.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                    parent.removeViewAt(index);
                    parent.addView(newCv, index, params);
                } else {
                    newCv = null;
                    // Without a usable parent, or once the page is no longer added, the dead view
                    // is only detached and codeView becomes null.
                    if (parent != null) parent.removeView(view);
                }
                // The crashed WebView is destroyed only after it has been taken out of the
                // hierarchy.
                view.destroy();
                page.codeView = newCv;
                if (newCv != null) {
                    if (newCv != null)
                        newCv.setWebViewClient(new PageWebViewClient(page, 2));
                    ZoomLevel level = page.zoomController;
                    if (level != null) {
                        // The stored zoom is applied again because the fresh view starts at its
                        // default text size.
                        page.applyTextSize(level.zoom);
                    }
                    if (page.codeView != null && page.scaleDetector != null) {
                        // The pinch listener is attached again only when the page has a scale
                        // detector.
                        page.codeView.setOnTouchListener(new ScaleTouchListener(page, 1));
                    }
                }
                page.showRenderFailure();
                // Returning true tells the WebView the crash was handled, so the app process is
                // not killed.
                return true;
            }
            default:
                return super.onRenderProcessGone(view, detail);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0: {
                Uri requestUri = request.getUrl();
                // The scheme is lowercased with Locale.ROOT so that "HTTPS" matches. A missing
                // scheme becomes "", which is always blocked.
                String scheme = requestUri.getScheme() == null ? "" : requestUri.getScheme().toLowerCase(java.util.Locale.ROOT);
                // Returning null lets the request load. This happens for data: URIs, for the file
                // URL ending in /view_email_preview.html, and for http/https when
                // loadRemoteContent is set. Anything else, such as an https image while
                // loadRemoteContent is false, gets an empty text/plain body.
                return (!scheme.equals("data")
                        && (!scheme.equals("file")
                        || requestUri.getPath() == null
                        || !requestUri.getPath().endsWith("/view_email_preview.html"))
                        && ((!scheme.equals("http") && !scheme.equals("https"))
                        || !page.loadRemoteContent))
                        ? new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]))
                        : null;
            }
            case 1: {
                Uri requestUri = request.getUrl();
                String scheme = requestUri.getScheme() == null ? "" : requestUri.getScheme().toLowerCase(java.util.Locale.ROOT);
                // This check is stricter than mode 0: no network scheme passes at all. Only data:
                // URIs and the file ending in /view_archive_preview.mhtml load, and each blocked
                // request is logged.
                boolean blocked = !scheme.equals("data")
                        && (!scheme.equals("file")
                        || requestUri.getPath() == null
                        || !requestUri.getPath().endsWith("/view_archive_preview.mhtml"));
                if (!blocked) return null;
                Log.i("HtmlViewPage", "Blocked request in locked preview: " + requestUri);
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            default:
                return super.shouldInterceptRequest(view, request);
        }
    }
}
