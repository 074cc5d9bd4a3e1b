/*
 * Routes WebView callbacks to one of several owners chosen by a fixed integer kind, casting the
 * delegate to that owner's class inside each callback. Kind 3 passes each callback this class
 * overrides to the wrapped view's inner client, adds launching of phone, message and mail links,
 * and recovers from renderer loss. Kinds 2 and 4 keep progress indicators and page-load flags in
 * step with load events. Kind 5 drives a browser screen's progress, URL and title, and kind 6
 * marks a page printable. Any other kind gets the stock WebViewClient behaviour. Kind 2 needs
 * onPageStarted to arm a 30 second timer, which onPageFinished or a main-frame error then cancels.
 */
package ads.webview;

/* left out with kinds 0 and 1 (Google Mobile Ads internals):
import ads.client.AdListenerProxy;
import ads.client.ClientRegistry;
import ads.util.AdLog;
*/

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/* left out with kinds 0 and 1 (Google Mobile Ads internals):
import com.google.android.gms.internal.ads.mj;
import com.google.android.gms.internal.ads.nt;
import com.google.android.gms.internal.ads.o5_2;
import com.google.android.gms.internal.ads.pt;
import com.google.android.gms.internal.ads.zt;
*/
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.RenderSafeWebView;
import com.ixsator.htmlviewer.WebViewAct;
import com.ixsator.htmlviewer.WordViewerActivity;

import app.dispatch.TaskRunner;
import androidx.appcompat.app.ActionBar;
import app.viewer.ElementInspector;
import app.viewer.HtmlPageLoader;
import app.viewer.PreviewFragment;
import app.viewer.PreviewTimeoutRunnable;
import app.viewer.ProgressIndicatorHelper;
import app.viewer.WebViewConsumer;


public final class DelegatingWebViewClient extends WebViewClient {
    // Selects which owner this client serves; each callback switches on it.
    public final int kind;
    /**
     * The owner whose fields and methods the callbacks use. It is cast to the class that matches
     * kind, so a mismatched pair throws ClassCastException the first time a callback reaches that
     * cast.
     */
    public final Object delegate;

    /**
     * Nothing checks that kind and delegate agree, so the caller must pair them: 3 with a
     * RenderSafeWebView, 4 with an HtmlPageLoader, and so on.
     */
    public DelegatingWebViewClient(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public static boolean launchExternalIntent(WebView webView, Uri uri) {
        Intent intent;
        // A null URI or a URI without a scheme, such as a relative path, falls through to the
        // false at the end.
        String scheme = uri != null ? uri.getScheme() : null;
        if (scheme != null) {
            // Matching is exact and case-sensitive, so "TEL:123" counts as an unknown scheme and
            // returns false.
            switch (scheme) {
                case "tel":
                    intent = new Intent("android.intent.action.DIAL", uri);
                    break;
                case "sms":
                case "mailto":
                    intent = new Intent("android.intent.action.SENDTO", uri);
                    break;
                case "whatsapp":
                    intent = new Intent("android.intent.action.SENDTO", uri);
                    // Restricting the intent to one package means a device without that package
                    // throws ActivityNotFoundException, which the catch below logs rather than
                    // offering another app.
                    intent.setPackage("com.whatsapp");
                    break;
                default:
                    return false;
            }
            try {
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException unused) {
                Log.w("RenderSafeWebView", "No app for ".concat(scheme) + " link");
            }
            // Returning true even after a failed launch stops the WebView from trying to load a
            // scheme it cannot render.
            return true;
        }
        return false;
    }

    /**
     * Each callback from here down to shouldOverrideKeyEvent follows one pattern: kind 3 hands the
     * call unchanged to the RenderSafeWebView's own webClient, and every other kind keeps the
     * platform default.
     */
    @Override // android.webkit.WebViewClient
    public final void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.doUpdateVisitedHistory(webView, str, z);
                return;
            default:
                super.doUpdateVisitedHistory(webView, str, z);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onFormResubmission(WebView webView, Message message, Message message2) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onFormResubmission(webView, message, message2);
                return;
            default:
                super.onFormResubmission(webView, message, message2);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onLoadResource(WebView webView, String str) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onLoadResource(webView, str);
                return;
            default:
                super.onLoadResource(webView, str);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageCommitVisible(WebView webView, String str) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onPageCommitVisible(webView, str);
                return;
            default:
                super.onPageCommitVisible(webView, str);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedClientCertRequest(webView, clientCertRequest);
                return;
            default:
                super.onReceivedClientCertRequest(webView, clientCertRequest);
                return;
        }
    }

    /**
     * With kind 3 the inner client must proceed or cancel the handler itself. The platform default
     * used by other kinds cancels the request.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
                return;
            default:
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                return;
            default:
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedLoginRequest(WebView webView, String str, String str2, String str3) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedLoginRequest(webView, str, str2, str3);
                return;
            default:
                super.onReceivedLoginRequest(webView, str, str2, str3);
                return;
        }
    }

    /**
     * With kind 3 the inner client decides whether to proceed past or cancel the certificate
     * error. Other kinds keep the default, which cancels the load.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onSafeBrowsingHit(WebView webView, WebResourceRequest webResourceRequest, int i, SafeBrowsingResponse safeBrowsingResponse) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onSafeBrowsingHit(webView, webResourceRequest, i, safeBrowsingResponse);
                return;
            default:
                super.onSafeBrowsingHit(webView, webResourceRequest, i, safeBrowsingResponse);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onScaleChanged(WebView webView, float f, float f2) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onScaleChanged(webView, f, f2);
                return;
            default:
                super.onScaleChanged(webView, f, f2);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onTooManyRedirects(WebView webView, Message message, Message message2) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onTooManyRedirects(webView, message, message2);
                return;
            default:
                super.onTooManyRedirects(webView, message, message2);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onUnhandledKeyEvent(webView, keyEvent);
                return;
            default:
                super.onUnhandledKeyEvent(webView, keyEvent);
                return;
        }
    }

    /**
     * A null result, whether from the inner client or the default, lets the WebView fetch the
     * resource normally.
     */
    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (this.kind) {
            case 3:
                return ((RenderSafeWebView) this.delegate).webClient.shouldInterceptRequest(webView, str);
            default:
                return super.shouldInterceptRequest(webView, str);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        switch (this.kind) {
            case 3:
                return ((RenderSafeWebView) this.delegate).webClient.shouldOverrideKeyEvent(webView, keyEvent);
            default:
                return super.shouldOverrideKeyEvent(webView, keyEvent);
        }
    }

    /**
     * The older error callback. Besides direct calls from the WebView, it is reached from the
     * newer overload's super call for main-frame errors, so kind 4's branch below runs after the
     * newer overload's kind 4 branch.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        switch (this.kind) {
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedError(webView, i, str, str2);
                return;
            case 4:
                HtmlPageLoader htmlPageLoader = (HtmlPageLoader) this.delegate;
                // Setting pageLoaded first means the loader sees the page as finished even though
                // it failed.
                htmlPageLoader.pageLoaded = true;
                ProgressIndicatorHelper progressIndicatorHelper = htmlPageLoader.progressHelper;
                if (progressIndicatorHelper != null) {
                    // Error type 4 is shown together with a TaskRunner of kind 26 that holds this
                    // client.
                    progressIndicatorHelper.showError(4, new TaskRunner(26, this));
                    return;
                }
                // With no progress helper, only the static active page instance is told to hide
                // its progress, and only when one is set.
                HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
                if (htmlViewPage != null) {
                    htmlViewPage.hideProgress();
                    return;
                }
                return;
            default:
                super.onReceivedError(webView, i, str, str2);
                return;
        }
    }

    /**
     * The newer error callback. It fires for every failed resource, so each branch filters on
     * isForMainFrame before changing any page state.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.kind) {
            /* left out: kind 0 is Google Mobile Ads internals (ad load error report); no app code creates it.
            case 0: {
                AdWebViewController controller = (AdWebViewController) this.delegate;
                AdListenerProxy errorListener = controller.adListener;
                if (errorListener != null) {
                    try {
                        errorListener.reportLoadError(mj.y(1, null, null));
                    } catch (RemoteException e) {
                        AdLog.error("#007 Could not call remote method.", e);
                    }
                }
                AdListenerProxy codeListener = controller.adListener;
                if (codeListener != null) {
                    try {
                        codeListener.reportLoadErrorCode(0);
                    } catch (RemoteException e) {
                        AdLog.error("#007 Could not call remote method.", e);
                    }
                }
                return;
            }
            */
            case 2: {
                PreviewFragment previewFragment = (PreviewFragment) this.delegate;
                // The platform default passes main-frame errors on to the older overload, and for
                // kind 2 that overload only runs the default, so this call adds no UI work.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Subresource failures, such as a missing image, are ignored completely, without
                // even a log line.
                if (webResourceRequest.isForMainFrame()) {
                    // Drops the 30 second timeout armed in onPageStarted, so an error cannot be
                    // followed later by a timeout.
                    previewFragment.cancelPendingRender();
                    if (previewFragment.progressHelper != null) {
                        int errorType;
                        // Groups WebView's negative error codes into the error types the progress
                        // helper shows. For example, -8 maps to 3, -11 and -4 map to 4, and a code
                        // not listed here, such as -1, maps to 10.
                        switch (webResourceError.getErrorCode()) {
                            case -15:
                            case -14:
                                errorType = 6;
                                break;
                            case -12:
                            case -10:
                                errorType = 5;
                                break;
                            case -11:
                            case -4:
                                errorType = 4;
                                break;
                            case -8:
                                errorType = 3;
                                break;
                            case -7:
                            case -6:
                            case -2:
                                errorType = 1;
                                break;
                            default:
                                errorType = 10;
                                break;
                        }
                        // The mapped type is used only when a usable network exists. A detached
                        // fragment (null context), no active network or missing capabilities all
                        // leave connected false.
                        boolean connected = false;
                        if (previewFragment.getContext() != null) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) previewFragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (connectivityManager != null) {
                                Network activeNetwork = connectivityManager.getActiveNetwork();
                                NetworkCapabilities networkCapabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
                                // Only Wi-Fi, cellular or Ethernet transport counts as connected,
                                // so a network reporting none of these three is treated as
                                // offline.
                                if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                                    connected = true;
                                }
                            }
                        }
                        // Offline, every code collapses to type 1. For example, -8 on Wi-Fi shows
                        // type 3, while the same -8 with no active network shows type 1.
                        int reportedType = 1;
                        if (connected) {
                            reportedType = errorType;
                        }
                        ProgressIndicatorHelper progressIndicatorHelper = previewFragment.progressHelper;
                        webResourceRequest.getUrl().toString();
                        // The retry action passed along is a TaskRunner of kind 24 that holds this
                        // client.
                        progressIndicatorHelper.showError(reportedType, new TaskRunner(24, this));
                    }
                    // Logged for every main-frame error, even when there is no progress helper to
                    // show it.
                    Log.e("PreviewFragment", "WebView Error: " + webResourceError.getDescription() + " (Code: " + webResourceError.getErrorCode() + ")");
                }
                return;
            }
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
            case 4:
                // Unlike kind 2, this branch tolerates a null request. Only main-frame errors
                // change the loader's state.
                if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
                    HtmlPageLoader htmlPageLoader = (HtmlPageLoader) this.delegate;
                    htmlPageLoader.pageLoaded = true;
                    // The challenge page is handed over only once: webViewStopped guards against a
                    // second error doing it again, and it happens only when challenge HTML has
                    // been captured.
                    if (!htmlPageLoader.webViewStopped && htmlPageLoader.challengeHtml != null) {
                        // The flag is set before posting, so a later error callback sees it at
                        // once and skips this block.
                        htmlPageLoader.webViewStopped = true;
                        htmlPageLoader.activity.runOnUiThread(new app.tasks.TaskRunner(22, htmlPageLoader, htmlPageLoader.challengeHtml));
                        // The page is cached right after the challenge task is posted, on this
                        // callback's thread, before that task runs on the UI thread.
                        htmlPageLoader.cachePage();
                    }
                }
                // Because of the platform default, this super call reaches the older overload for
                // main-frame errors, which for kind 4 shows error type 4 or hides progress. One
                // failed main-frame load therefore runs both branches.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.kind) {
            case 3:
                return ((RenderSafeWebView) this.delegate).webClient.shouldInterceptRequest(webView, webResourceRequest);
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }

    /**
     * Older, string-based URL hook. On newer platforms the request-based overload below is called,
     * and its default passes the URL string here.
     */
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (this.kind) {
            /* left out: kind 0 is Google Mobile Ads internals (search-ad WebView gmsg:// handling); no app code creates it.
            case 0: {
                AdWebViewController controller = (AdWebViewController) this.delegate;
                Context context = controller.context;
                // URLs under the ad's own base URL load inside the WebView
                if (str.startsWith(controller.getBaseUrl())) {
                    return false;
                }
                // The ad script reports that no ad was available. This reports error 3 with code 3
                // and collapses the ad to height 0.
                if (str.startsWith("gmsg://noAdLoaded")) {
                    AdListenerProxy errorListener = controller.adListener;
                    if (errorListener != null) {
                        try {
                            errorListener.reportLoadError(mj.y(3, null, null));
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                    AdListenerProxy codeListener = controller.adListener;
                    if (codeListener != null) {
                        try {
                            codeListener.reportLoadErrorCode(3);
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                    controller.setAdHeight(0);
                } else if (str.startsWith("gmsg://scriptLoadFailed")) {
                    AdListenerProxy errorListener = controller.adListener;
                    if (errorListener != null) {
                        try {
                            errorListener.reportLoadError(mj.y(1, null, null));
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                    AdListenerProxy codeListener = controller.adListener;
                    if (codeListener != null) {
                        try {
                            codeListener.reportLoadErrorCode(0);
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                    controller.setAdHeight(0);
                } else if (str.startsWith("gmsg://adResized")) {
                    AdListenerProxy resizeListener = controller.adListener;
                    if (resizeListener != null) {
                        try {
                            resizeListener.onResized();
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                    // The height query parameter is in dp and is converted to pixels. A missing,
                    // empty or non-numeric value leaves the height at 0, which collapses the ad.
                    int height = 0;
                    String queryParameter = Uri.parse(str).getQueryParameter("height");
                    if (!TextUtils.isEmpty(queryParameter)) {
                        try {
                            height = ClientRegistry.instance.displayUtils.dpToPx(context, Integer.parseInt(queryParameter));
                        } catch (NumberFormatException e) {
                        }
                    }
                    controller.setAdHeight(height);
                } else if (!str.startsWith("gmsg://")) {
                    AdListenerProxy clickListener = controller.adListener;
                    if (clickListener != null) {
                        try {
                            clickListener.onAdClicked();
                            controller.adListener.onAdLeftApplication();
                        } catch (RemoteException e) {
                            AdLog.error("#007 Could not call remote method.", e);
                        }
                    }
                    if (controller.clickSignals != null) {
                        Uri uri = Uri.parse(str);
                        // Click signals may rewrite the URL before it opens. If rewriting throws,
                        // the original URI is kept.
                        try {
                            uri = controller.clickSignals.a(uri, context, null, null);
                        } catch (o5_2 e) {
                            AdLog.warn("Unable to process ad data", e);
                        }
                        str = uri.toString();
                    }
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(str));
                    context.startActivity(intent);
                }
                return true;
            }
            */
            case 3:
                return ((RenderSafeWebView) this.delegate).webClient.shouldOverrideUrlLoading(webView, str) || (str != null && launchExternalIntent(webView, Uri.parse(str)));
            case 5:
                // Every navigation, any scheme included, is loaded again into the same view and
                // reported as handled, so links never leave this screen. This case is reached
                // through the request overload's default.
                webView.loadUrl(str);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, str);
        }
    }

    /**
     * Only kind 3 handles the request itself. For other kinds the platform default turns the
     * request into its URL string and calls the string overload above, which is how kind 5
     * intercepts navigation.
     */
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.kind) {
            case 3:
                // Same order as the string overload: inner client first, then intent launching
                // using the request's URL, with a null request yielding false.
                return ((RenderSafeWebView) this.delegate).webClient.shouldOverrideUrlLoading(webView, webResourceRequest) || (webResourceRequest != null && launchExternalIntent(webView, webResourceRequest.getUrl()));
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    /**
     * Returning true tells the platform the app has dealt with the lost renderer. If it returns
     * false, the platform ends the app's process.
     */
    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        switch (this.kind) {
            /* left out: kind 1 is Google Mobile Ads internals (native-bridge renderer loss); no app code creates it.
            case 1:
                Log.w("NativeBridge", "WebView renderer gone: " + renderProcessGoneDetail.toString() + "for WebView: " + webView);
                nt bridge = (pt) this.delegate;
                if (bridge.a() == webView) {
                    Log.w("NativeBridge", "Deallocating the Native bridge as it is unusable. No further events will be generated for this session.");
                    bridge.b = new zt(null);
                }
                // The view cannot be used after its renderer is gone, so it is destroyed whichever
                // view the bridge holds.
                webView.destroy();
                return true;
                */
            case 3:
                RenderSafeWebView renderSafeWebView = (RenderSafeWebView) this.delegate;
                // The inner client may claim the event. If it does, none of the default recovery
                // below runs.
                if (renderSafeWebView.webClient.onRenderProcessGone(webView, renderProcessGoneDetail)) {
                    return true;
                }
                // A null detail is reported as killed by the system rather than crashed.
                boolean crashed = renderProcessGoneDetail != null && renderProcessGoneDetail.didCrash();
                Log.w("RenderSafeWebView", "WebView renderer gone (" + (crashed ? "crashed" : "killed by the system") + "), recovering");
                // A registered listener takes over recovery entirely, for example to replace the
                // view. Otherwise the view is detached from its parent and destroyed, because a
                // WebView whose renderer is gone cannot be used again.
                WebViewConsumer webViewConsumer = renderSafeWebView.renderProcessGoneListener;
                if (webViewConsumer != null) {
                    webViewConsumer.accept(renderSafeWebView);
                } else {
                    if (renderSafeWebView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) renderSafeWebView.getParent()).removeView(renderSafeWebView);
                    }
                    renderSafeWebView.destroy();
                }
                // Both recovery paths report the loss as handled, so the process survives.
                return true;
            default:
                return super.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
    }

    /**
     * Reached when a page load completes. For kind 4, this is also after a failed load.
     */
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        switch (this.kind) {
            case 2:
                super.onPageFinished(webView, str);
                PreviewFragment previewFragment = (PreviewFragment) this.delegate;
                ProgressIndicatorHelper progressIndicatorHelper = previewFragment.progressHelper;
                if (progressIndicatorHelper != null) {
                    progressIndicatorHelper.finishLoading();
                }
                // Cancelling here stops the timeout posted in onPageStarted from firing after a
                // successful load.
                previewFragment.cancelPendingRender();
                return;
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onPageFinished(webView, str);
                return;
            case 4:
                HtmlPageLoader htmlPageLoader = (HtmlPageLoader) this.delegate;
                ProgressIndicatorHelper progressIndicatorHelper2 = htmlPageLoader.progressHelper;
                if (progressIndicatorHelper2 != null) {
                    // The indicator finishes for a normal page, meaning no captured challenge HTML
                    // and no server refusal, or once the challenge has already been handed over
                    // (webViewStopped). While a challenge is pending, the spinner keeps running.
                    if ((htmlPageLoader.challengeHtml == null && !htmlPageLoader.refusedByServer) || htmlPageLoader.webViewStopped) {
                        progressIndicatorHelper2.finishLoading();
                    }
                } else {
                    HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
                    if (htmlViewPage != null) {
                        htmlViewPage.hideProgress();
                    }
                }
                // Source views, about: pages and a null URL are not checked for challenges. For
                // example, "about:blank" skips evaluateChallengeCheck.
                if (str != null && !str.startsWith("view-source:") && !str.startsWith("about:")) {
                    htmlPageLoader.evaluateChallengeCheck(webView, str);
                    return;
                }
                return;
            case 5:
                super.onPageFinished(webView, str);
                WebViewAct webViewAct = (WebViewAct) this.delegate;
                // Clears both the pull-to-refresh spinner and the progress bar shown in
                // onPageStarted.
                webViewAct.swipeRefresh.setRefreshing(false);
                webViewAct.progressBar.setVisibility(View.GONE);
                View backButton = webViewAct.backButton;
                if (backButton != null) {
                    backButton.setEnabled(true);
                    webViewAct.backButton.setAlpha(1.0f);
                }
                webViewAct.updateUrlField(str);
                // For content opened from a file, the first finished URL is stored once and never
                // replaced by later pages, because currentUrl is no longer null after that.
                if (webViewAct.fromFile != null && webViewAct.currentUrl == null && str != null && !str.isEmpty()) {
                    webViewAct.currentUrl = str;
                }
                ElementInspector elementInspector = webViewAct.elementInspector;
                // While the inspector is marked active, activate is called again after every
                // finished page.
                if (elementInspector != null && elementInspector.active) {
                    elementInspector.activate();
                }
                // The title is set only when the hosting activity is a MainActivity with an action
                // bar. Otherwise the page title is ignored.
                if (webViewAct.getActivity() instanceof MainActivity) {
                    ActionBar titleBar = ((MainActivity) webViewAct.getActivity()).getSupportActionBar();
                    if (titleBar != null) {
                        String title = webView.getTitle();
                        // A null or empty page title falls back to a fixed string resource, read
                        // through the action bar's themed context.
                        titleBar.setTitle(title == null || title.isEmpty() ? titleBar.getThemedContext().getString(2132017662) : title);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // Only a finished real page makes the document printable. A null URL or
                // about:blank leaves the flag as it was.
                if (str != null && !str.equals("about:blank")) {
                    ((WordViewerActivity) this.delegate).printable = true;
                    return;
                }
                return;
            default:
                super.onPageFinished(webView, str);
                return;
        }
    }

    /**
     * Reached when a main-frame load begins. For kind 2 it arms the load timeout that later
     * callbacks cancel.
     */
    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.kind) {
            case 2:
                super.onPageStarted(webView, str, bitmap);
                PreviewFragment previewFragment = (PreviewFragment) this.delegate;
                ProgressIndicatorHelper progressIndicatorHelper = previewFragment.progressHelper;
                if (progressIndicatorHelper != null) {
                    progressIndicatorHelper.startLoading();
                }
                // Any earlier timer is cancelled before the new one replaces it, so rapid
                // navigations leave at most one pending timeout.
                previewFragment.cancelPendingRender();
                previewFragment.pendingRender = new PreviewTimeoutRunnable(previewFragment, 0);
                // If no finish or main-frame error arrives within 30000 ms (30 seconds), the
                // PreviewTimeoutRunnable runs on the fragment's handler.
                previewFragment.handler.postDelayed(previewFragment.pendingRender, 30000L);
                return;
            case 3:
                ((RenderSafeWebView) this.delegate).webClient.onPageStarted(webView, str, bitmap);
                return;
            case 5:
                super.onPageStarted(webView, str, bitmap);
                WebViewAct webViewAct = (WebViewAct) this.delegate;
                // The URL field shows the target as soon as loading starts, and onPageFinished
                // updates it again with the final URL after any redirects.
                webViewAct.updateUrlField(str);
                webViewAct.progressBar.setVisibility(View.VISIBLE);
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                return;
        }
    }
}
