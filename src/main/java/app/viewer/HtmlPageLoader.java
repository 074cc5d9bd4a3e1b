package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.af;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixsator.htmlviewer.HtmlViewPage;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import ads.webview.DelegatingWebViewClient;
import app.tasks.TaskRunner;
import app.viewer.tasks.DeferredAction;
import mapping.ExtensionMapper;

public final class HtmlPageLoader extends AsyncTask {
    public final Activity activity;
    /**
     * Holds the fetched HTML when it is under 30000 characters and matches CHALLENGE_PATTERN;
     * fetchPage then returns "", and onPostExecute loads the URL in the WebView and posts
     * TaskRunnable kind 2 after 15 s.
     */
    public String challengeHtml;
    public boolean cacheScheduled;
    /**
     * Set by readBody for formats it does not handle; onPostExecute then does nothing and pollPage
     * stops.
     */
    public boolean cancelled;
    // Set by DelegatingWebViewClient kind 4 when the WebView load failed; RenderCallback then
    // drops the rendered HTML as a failed main frame.
    public boolean pageLoaded;
    /**
     * Stays null when the constructor finds no progress indicator or no container view; every
     * progress update in fetchPage is skipped in that case.
     */
    public ProgressIndicatorHelper progressHelper;
    /**
     * Set when the server answers with an HTTP error status; like challengeHtml, it makes
     * onPostExecute schedule the 15 s TaskRunnable kind 2 after loading the URL in the WebView.
     */
    public boolean refusedByServer;
    public final View rootView;
    public String requestedUrl = "";
    /**
     * Cleared in onPreExecute; while true, pollPage and evaluateChallengeCheck return without
     * touching the WebView.
     */
    public boolean webViewStopped = false;
    // Markers of bot check / challenge pages, matched case-insensitively
    public static final Pattern CHALLENGE_PATTERN = Pattern.compile("http-equiv=[\"']?refresh|triggerInterstitial|awsWafCookieDomainList|gokuProps|name=\"solution\"|challenge-platform|challenges\\.cloudflare|cf-chl|Just a moment|captcha|_Incapsula_|px-captcha", 2);

    /**
     * Looks up the progress indicator inside the given view, or in the activity when view is null.
     * The helper is only created when both the indicator and a container view are found.
     */
    public HtmlPageLoader(Activity activity, View view) {
        LinearProgressIndicator linearProgressIndicator;
        this.activity = activity;
        this.rootView = view;
        if (view != null) {
            linearProgressIndicator = (LinearProgressIndicator) view.findViewById(2131362545);
        } else {
            linearProgressIndicator = (LinearProgressIndicator) activity.findViewById(2131362545);
        }
        // The container is the given view itself or, without one, the activity's content root.
        View decorView = view != null ? view : activity.findViewById(android.R.id.content);
        if (linearProgressIndicator == null || decorView == null) {
            return;
        }
        this.progressHelper = new ProgressIndicatorHelper(activity, linearProgressIndicator, decorView);
    }

    /**
     * Sets browser-like navigation headers, an 8 MiB body cap (8388608 = 8 × 1024 × 1024) and a 10
     * s timeout; callers run it with execute() or get().
     */
    public static Connection buildRequest(String url, String userAgent) {
        Connection httpRequest = Jsoup.connect(url);
        Connection.Request httpHeaders = httpRequest.request();
        httpHeaders.header("User-Agent", userAgent);
        httpHeaders.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        httpHeaders.header("Accept-Language", "en-US,en;q=0.9");
        httpHeaders.header("Upgrade-Insecure-Requests", "1");
        httpHeaders.header("Sec-Fetch-Dest", "document");
        httpHeaders.header("Sec-Fetch-Mode", "navigate");
        httpHeaders.header("Sec-Fetch-Site", "none");
        httpHeaders.header("Sec-Fetch-User", "?1");
        httpHeaders.maxBodySize(8388608);
        httpHeaders.timeout(10000);
        return httpRequest;
    }

    /**
     * Only urls[0] is used. Returns the loaded document's location on success, readBody's result
     * for non-HTML content, and "" after a challenge page, a refusal, or a failure that no retry
     * recovers.
     */
    public final String fetchPage(String... urls) {
        String wwwUrl = null;
        String url = urls[0];
        this.requestedUrl = url;
        Activity activity = this.activity;
        // The "mobile_site" preference picks a mobile or desktop Chrome user agent for the jsoup
        // requests only; onPostExecute gives the WebView its own fixed desktop agent.
        String userAgent = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("mobile_site", false) ? "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36" : "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";
        String result = "";
        try {
            if (this.progressHelper != null) {
                activity.runOnUiThread(new TaskRunnable(this, 3));
            }
            Log.d("Task3", "Connecting to [" + url + "]");
            if (this.progressHelper != null) {
                activity.runOnUiThread(new TaskRunnable(this, 4));
            }
            Connection httpRequest = buildRequest(url, userAgent);
            // Without ignoreContentType, jsoup rejects non-text content types on execute; with it,
            // the content type can be inspected below.
            httpRequest.request().ignoreContentType(true);
            Connection.Response response = httpRequest.execute();
            Log.d("Task3", "Connected to [" + url + "]");
            String contentType = response.contentType();
            // 1 means "parse as HTML". For "text/html; charset=utf-8" the MIME part is
            // "text/html". XHTML keeps 1 without a lookup, a lookup result of 2 is folded into 1,
            // and a missing content type stays 1.
            int format = 1;
            if (contentType != null && !contentType.isEmpty()) {
                String mimeType = contentType.split(";", 2)[0].trim();
                if (!mimeType.equals("application/xhtml+xml") && (format = WordConverterHelper.getFormatForMimeType(mimeType)) == 2) {
                    format = 1;
                }
            }
            if (format != 1) {
                return readBody(response, format);
            }
            Document document = response.parse();
            if (this.progressHelper != null) {
                activity.runOnUiThread(new TaskRunnable(this, 5));
            }
            String html = document.html();
            // Pages of 30000 characters or more are never treated as challenge pages, even when
            // they contain a marker such as "captcha".
            if (html != null && html.length() < 30000 && CHALLENGE_PATTERN.matcher(html).find()) {
                Log.d("Task3", "Got a bot check page from [" + url + "], loading it in the WebView");
                this.challengeHtml = html;
                return "";
            }
            // TaskRunner kind 22 receives the HTML on the UI thread. The returned location is
            // non-empty, so onPostExecute takes the view-source path.
            activity.runOnUiThread(new TaskRunner(22, this, html));
            cachePage();
            return document.location();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof HttpStatusException) {
                Log.d("Task3", "Site refused the download (HTTP " + ((HttpStatusException) e).getStatusCode() + "), falling back to the WebView");
                this.refusedByServer = true;
            } else {
                boolean connectFailed = e instanceof ConnectException;
                if (connectFailed) {
                    // Retry on the "www." host when the bare host refuses the connection
                    Uri uriParse = Uri.parse(url);
                    String host = uriParse.getHost();
                    if (host != null && !host.startsWith("www.") && host.indexOf(46) >= 0 && !host.matches("[0-9.]+") && !host.contains(":")) {
                        wwwUrl = uriParse.buildUpon().encodedAuthority((uriParse.getEncodedAuthority() == null ? host : uriParse.getEncodedAuthority()).replaceFirst(Pattern.quote(host), "www.".concat(host))).build().toString();
                    }
                }
                if (wwwUrl != null) {
                    Log.d("Task3", "No connection to [" + url + "], trying [" + wwwUrl + "]");
                    // The recursive call resets requestedUrl and makes its own HTTP fallback and
                    // error reporting.
                    return fetchPage(wwwUrl);
                }
                if (url.startsWith("https:") && !(e instanceof SSLException)) {
                    String httpUrl = "http:" + url.substring(6);
                    Log.d("Task3", "Retrying with HTTP [" + httpUrl + "]");
                    try {
                        Document retryDocument = buildRequest(httpUrl, userAgent).get();
                        Log.d("Task3", "Connected to [" + httpUrl + "]");
                        String retryHtml = retryDocument.html();
                        activity.runOnUiThread(new TaskRunner(22, this, retryHtml));
                        cachePage();
                        result = retryDocument.location();
                    } catch (Exception retryError) {
                        retryError.printStackTrace();
                        if (retryError instanceof HttpStatusException) {
                            this.refusedByServer = true;
                        } else if (this.progressHelper != null) {
                            // If the first failure was an unknown host or a refused connection,
                            // that first error is reported; otherwise the HTTP retry's error is
                            // reported.
                            int errorCode = ProgressIndicatorHelper.errorCodeOf(!(e instanceof UnknownHostException) && !connectFailed ? retryError : e);
                            activity.runOnUiThread(new DeferredTask(this, errorCode, url, 0));
                        }
                    }
                } else if (this.progressHelper != null) {
                    int errorCode = ProgressIndicatorHelper.errorCodeOf(e);
                    // Reached for plain-HTTP URLs and SSL failures, which get no HTTP retry.
                    activity.runOnUiThread(new DeferredTask(this, errorCode, url, 1));
                }
            }
            // Still "" unless the HTTP retry succeeded, so onPostExecute falls back to the WebView
            // in every failure case.
            return result;
        }
    }

    /**
     * The script returns outerHTML only once the body has content, the title is not "Just a
     * moment", loading has finished, and the page does not match the challenge markers. It tests
     * the same pattern as CHALLENGE_PATTERN: the pattern is quoted as a JS string with
     * JSONObject.quote and compiled with the 'i' flag, so the two lists must be edited together.
     * RenderCallback gets the result together with url.
     */
    public final void evaluateChallengeCheck(WebView webView, String url) {
        if (this.webViewStopped) {
            return;
        }
        // Yields the page HTML, or null while the page is empty, loading or still a bot check page
        webView.evaluateJavascript("(function() { var b = document.body; if (!b || (!b.children.length && !b.textContent.trim())) return null; if (/^Just a moment/.test(document.title)) return null; if (document.readyState === 'loading') return null; var h = document.documentElement.outerHTML; if (h.length < 30000 && new RegExp(" + JSONObject.quote("http-equiv=[\"']?refresh|triggerInterstitial|awsWafCookieDomainList|gokuProps|name=\"solution\"|challenge-platform|challenges\\.cloudflare|cf-chl|Just a moment|captcha|_Incapsula_|px-captcha") + ", 'i').test(h)) return null; return h; })();", new RenderCallback(this, url));
    }

    /**
     * Skips the check for non-http(s) URLs, such as a blank page. It schedules the next
     * DelayedWebViewCall 2500 ms later only while less than 15000 ms have passed since startTime;
     * a call at 14000 ms still schedules one, a call at 15000 ms does not.
     */
    public final void pollPage(WebView webView, long startTime) {
        if (this.webViewStopped || this.cancelled || this.activity.isFinishing()) {
            return;
        }
        String url = webView.getUrl();
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            evaluateChallengeCheck(webView, url);
        }
        if (SystemClock.uptimeMillis() - startTime < 15000) {
            webView.postDelayed(new DelayedWebViewCall(this, webView, startTime, 1), 2500L);
        }
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        return fetchPage((String) params[0]);
    }

    /**
     * Skipped when requestedUrl is empty or private mode is on. TaskRunner kind 21 runs on the
     * shared thread pool and gets the application context, not the activity.
     */
    public final void cachePage() {
        if (!this.cacheScheduled && this.requestedUrl != null && !this.requestedUrl.isEmpty() && !DocumentUtils.isPrivateMode(this.activity)) {
            this.cacheScheduled = true;
            String url = this.requestedUrl;
            Context context = this.activity;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new TaskRunner(21, context.getApplicationContext(), url));
        }
    }

    /**
     * ExtensionMapper.ordinal turns the format into an index. Indices 3 to 11 are read fully and
     * posted with DeferredAction kind 5. Any other index closes the stream, marks the loader
     * cancelled, posts TaskRunnable kind 6 and returns "". An IOException from readFully is
     * rethrown unchecked, so fetchPage's catch treats it as a generic failure and may retry.
     */
    public final String readBody(Connection.Response httpResponse, int format) {
        int formatIndex = ExtensionMapper.ordinal(format);
        String body = "";
        Activity activity = this.activity;
        switch (formatIndex) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                try {
                    httpResponse.readFully();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // The body is decoded with the response charset, UTF-8 when it names none.
                body = httpResponse.body();
                activity.runOnUiThread(new DeferredAction(this, body, format, 5));
                cachePage();
                // The response URL is non-empty, so onPostExecute loads its view-source form.
                return httpResponse.url().toString();
            default:
                try {
                    httpResponse.bodyStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.cancelled = true;
                activity.runOnUiThread(new TaskRunnable(this, 6));
                return body;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        String location = (String) obj;
        if (this.cancelled) {
            return;
        }
        if (this.progressHelper != null && location != null && !location.isEmpty()) {
            this.progressHelper.updateState(4);
        }
        WebView webView = (WebView) this.activity.findViewById(2131362816);
        if (webView == null) {
            ProgressIndicatorHelper progressIndicatorHelper = this.progressHelper;
            if (progressIndicatorHelper != null) {
                progressIndicatorHelper.showError(10, null);
                return;
            }
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");
        settings.setJavaScriptEnabled(true);
        // 33554432 is View.SCROLLBARS_OUTSIDE_OVERLAY.
        webView.setScrollBarStyle(33554432);
        webView.setWebChromeClient(new af(1, this));
        webView.setWebViewClient(new DelegatingWebViewClient(4, this));
        // The first check is posted 2.5 s after the load starts. The 15 s TaskRunnable kind 2 is
        // only scheduled after a challenge page or a server refusal, not after a plain network
        // failure.
        if (location == null || location.isEmpty()) {
            webView.loadUrl(this.requestedUrl);
            long startTime = SystemClock.uptimeMillis();
            webView.postDelayed(new DelayedWebViewCall(this, webView, startTime, 0), 2500L);
            if (this.challengeHtml == null && !this.refusedByServer) {
                return;
            }
            webView.postDelayed(new TaskRunnable(this, 2), 15000L);
            return;
        }
        webView.loadUrl("view-source:".concat(location));
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        super.onPreExecute();
        this.webViewStopped = false;
        this.pageLoaded = false;
        ProgressIndicatorHelper progressIndicatorHelper = this.progressHelper;
        if (progressIndicatorHelper != null) {
            progressIndicatorHelper.startLoading();
            return;
        }
        HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
        if (htmlViewPage != null) {
            LinearProgressIndicator progressIndicator = htmlViewPage.progressIndicator;
            if (progressIndicator != null) {
                progressIndicator.setIndeterminate(true);
                htmlViewPage.progressIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
