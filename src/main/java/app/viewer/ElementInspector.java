/*
 * Loads the element inspector script from the app's assets and runs it in a WebView, switches it
 * off again, and passes tapped-element JSON from the page back to the main thread. deactivate
 * calls the page's teardown hook if it exists and then notifies the listener.
 */
package app.viewer;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.tasks.TaskRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Bridge to the element inspector JavaScript running in a WebView.
 * Handles script injection, deactivation and tapped-element delivery.
 */
public final class ElementInspector {
    public final WebView webView;
    public final Activity activity;
    public InspectorListener listener;
    public boolean active = false;

    public ElementInspector(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void activate() {
        String script;
        try {
            InputStream is = activity.getAssets().open("element_inspector.js");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so '\n' is added back to keep the script's lines
                // apart; without it a // comment would swallow the code that follows.
                sb.append(line).append('\n');
            }
            reader.close();
            script = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            script = null;
        }
        // If the read fails or yields nothing, JavaScript settings are left as they are and no
        // script runs.
        if (script == null || script.isEmpty()) return;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.evaluateJavascript(script, null);
    }

    public void deactivate() {
        active = false;
        // The guard makes this a no-op on a page where the hook was never defined.
        webView.evaluateJavascript("if(window.__inspectorDeactivate) window.__inspectorDeactivate();", null);
        if (listener != null) {
            listener.onDeactivated();
        }
    }

    @JavascriptInterface
    public void onElementTapped(String json) {
        // JavascriptInterface methods run on a WebView bridge thread, not the UI thread, so the
        // JSON goes through TaskRunner kind 13 on the UI thread.
        activity.runOnUiThread(new TaskRunner(13, this, json));
    }
}
