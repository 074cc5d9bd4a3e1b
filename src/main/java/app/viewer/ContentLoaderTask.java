/*
 * Runs one of two background jobs, picked by the constructor used. Mode 0 turns the text passed to
 * execute into an 800 by 800 QR bitmap and shows it in a dialog on an HtmlViewPage. Mode 1 tries a
 * URL through the b4_2 call, with one http retry, before handing it to the activity's WebView.
 * onPreExecute shows a progress dialog the user cannot cancel, and onPostExecute dismisses it. The
 * result field carries state between the phases: the encoded text in mode 0, and later the
 * activity's progress bar in mode 1.
 */
package app.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.internal.ads.af;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.R;

import P3.a_2;
import V3.b_2;
import v2.q_2;
import q0.w_2;
import u2.b4_2;

public final class ContentLoaderTask extends AsyncTask {

    /**
     * In mode 0 it holds the encoded text, set on the worker thread and read in onPostExecute. In
     * mode 1 it is overwritten with the activity's ProgressBar once the WebView is set up.
     */
    public Object result;

    /**
     * Mode 0 dismisses this without a null check, so it relies on onPreExecute having run first,
     * which AsyncTask guarantees when the task is started through execute.
     */
    public ProgressDialog progressDialog;

    public final Object target;

    /**
     * 0 selects the QR job and 1 the URL job; every switch sends any value other than 0 to the URL
     * branch.
     */
    public final int mode;

    public ContentLoaderTask(g.i activity) {
        this.mode = 1;
        this.target = activity;
    }

    public ContentLoaderTask(HtmlViewPage htmlViewPage) {
        this.mode = 0;
        this.target = htmlViewPage;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                String text = ((String[]) params)[0];
                this.result = text;
                Bitmap bitmap = null;
                try {
                    // The 800 by 800 passed here must match width and height below, since every
                    // pixel of the bitmap is read from drawMatrix and a larger bitmap would read
                    // past it.
                    b_2 drawMatrix = new q_2().b(text, a_2.QR_CODE, 800, 800);
                    int width = 800;
                    int height = 800;
                    Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // -1 is the ARGB int 0xFFFFFFFF, so unset modules become white;
                            // RGB_565 stores the 640,000 pixels at two bytes each, about 1.28 MB.
                            createBitmap.setPixel(x, y, drawMatrix.b(x, y) ? Color.BLACK : -1);
                        }
                    }
                    return createBitmap;
                } catch (P3.q_2 e) {
                    e.printStackTrace();
                    return bitmap;
                }
            default:
                String tag = "TaskWebView";
                StringBuilder sb = new StringBuilder();
                String url = ((String[]) params)[0];
                try {
                    Log.d(tag, "Connecting to [" + url + "]");
                    String connectedPrefix = "Connected to [";
                    String suffix = "]";
                    // Only two things matter here: whether this call returns without throwing, and
                    // whether document.Q() yields any text. That text is only measured for length
                    // and then dropped, and onPostExecute gives the URL itself to the WebView.
                    Z7.l_2 document = b4_2.a(url).a();
                    Log.d(tag, connectedPrefix + url + suffix);
                    sb.append(document.Q());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (url.startsWith("https:")) {
                        String httpUrl = url.replace("https://", "http://");
                        Log.d(tag, "Retrying with HTTP [" + httpUrl + "]");
                        try {
                            Z7.l_2 retryDocument = b4_2.a(httpUrl).a();
                            Log.d(tag, "Connected to [" + httpUrl + "]");
                            sb.append(retryDocument.Q());
                            url = httpUrl;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // An empty string signals failure, whether both attempts threw or no text came
                // back; onPostExecute then leaves the WebView's content untouched.
                if (sb.length() <= 0) {
                    url = "";
                }
                return url;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0:
                HtmlViewPage htmlViewPage = (HtmlViewPage) this.target;
                super.onPostExecute((Bitmap) obj);
                this.progressDialog.dismiss();
                // A null bitmap means encoding failed, so only the message is shown.
                if (obj == null) {
                    DocumentUtils.showMessage(htmlViewPage.X, 2132017343, -1);
                    return;
                }
                ImageView imageView = new ImageView(htmlViewPage.j());
                // -1 is MATCH_PARENT, so the image fills the dialog content in both directions.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                imageView.setImageBitmap((Bitmap) obj);
                p1.l_2 dialogBuilder = new p1.l_2(htmlViewPage.j(), (int) R.style.MyAlertDialogStyle);
                dialogBuilder.l(R.string.qr_code);
                g.d_2 alertParams = (g.d_2) dialogBuilder.n;
                // The text saved in doInBackground is shown alongside the image view in the
                // dialog.
                alertParams.f = (String) this.result;
                alertParams.p = imageView;
                dialogBuilder.j(android.R.string.ok, null);
                dialogBuilder.f().show();
                return;
            default:
                Activity activity = (Activity) this.target;
                Dialog dialog = this.progressDialog;
                // The isShowing check avoids dismissing a dialog that is already gone.
                if (dialog != null && dialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                WebView webView = (WebView) activity.findViewById(R.id.webView);
                // If the layout has no WebView, the task ends after closing the dialog and loads
                // nothing.
                if (webView != null) {
                    // Kept in result because the chrome client built below is handed this task.
                    this.result = (ProgressBar) activity.findViewById(R.id.progressBar);
                    ProgressBar progressBar = (ProgressBar) this.result;
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                        ((ProgressBar) this.result).getProgressDrawable().setColorFilter(Color.parseColor("#52A2CC"), PorterDuff.Mode.SRC_IN);
                        ((ProgressBar) this.result).setVisibility(0);
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    // 0 is SCROLLBARS_INSIDE_OVERLAY.
                    webView.setScrollBarStyle(0);
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(w_2.b(activity), 0);
                    String USER_AGENT_MOBILE = "Mozilla/5.0 (Linux; Android 12; Mobile; rv:120.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
                    // mobile_site defaults to false, so the desktop user agent is used unless the
                    // preference is set to true.
                    String userAgent = sharedPreferences.getBoolean("mobile_site", false)
                            ? USER_AGENT_MOBILE
                            : "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
                    webView.getSettings().setUserAgentString(userAgent);
                    webView.setWebChromeClient(new af(2, this));
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout);
                    if (swipeLayout != null) {
                        swipeLayout.setEnabled(true);
                    }
                    String url = (String) obj;
                    // Skips loading when doInBackground reported failure with an empty string; the
                    // progress bar and swipe layout are still set up.
                    if (!url.isEmpty()) {
                        webView.loadUrl(url);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0:
                // Both modes show a dialog the user cannot cancel, so it stays up until
                // onPostExecute dismisses it.
                super.onPreExecute();
                HtmlViewPage htmlViewPage = (HtmlViewPage) this.target;
                ProgressDialog progressDialog = new ProgressDialog(htmlViewPage.j());
                this.progressDialog = progressDialog;
                progressDialog.setMessage(htmlViewPage.p(2132017383));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                return;
            default:
                Activity activity = (Activity) this.target;
                ProgressDialog progressDialog2 = new ProgressDialog(activity);
                this.progressDialog = progressDialog2;
                progressDialog2.setMessage(activity.getString(R.string.loading_web_page));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                return;
        }
    }
}
