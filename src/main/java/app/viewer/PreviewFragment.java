/*
 * Previews a project's files inside a WebView. onCreateView scans the project folder for
 * previewable files, fills a spinner with them and renders the current one, and renderCurrentFile
 * turns HTML, Markdown, image and CSV files into a page by format. Three parallel lists built in
 * that scan share one index, which the spinner adapter and its selection listener depend on.
 * currentFilePath names the file on screen, survives recreation through the saved state, and is
 * rendered again by applyDesktopMode or applyMobileMode once firstLoad is false. Any render still
 * pending on the main-thread handler is removed when the view is destroyed.
 */
package app.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.ActionClickListener;
import app.util.CommonHelpers;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.RenderSafeWebView;
import androidx.fragment.app.Fragment;
import mapping.ExtensionMapper;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.commonmark.ext.gfm.tables.TablesExtension;
import ads.webview.DelegatingWebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class PreviewFragment extends Fragment {

    public Spinner fileSpinner;
    public RenderSafeWebView webView;
    public MaterialButton refreshButton, desktopButton, mobileButton;
    public MaterialCardView previewCard;
    public LinearLayout desktopLayout, mobileLayout, zoomLayout;
    public SwipeRefreshLayout swipeRefresh;
    public View emptyView; // Shown when no previewable files exist

    // Three parallel lists — one entry per file, all same index
    public ArrayList<String> filePaths = new ArrayList<>();
    /**
     * File names only, shown as spinner titles; this same list is passed to SpinnerFileAdapter as
     * its items.
     */
    public final ArrayList<String> fileNames = new ArrayList<>();
    // Full path relative to root folder, e.g. "subfolder/pages/about.html" — shown as spinner subtitle
    public final ArrayList<String> relativePaths = new ArrayList<>();

    /**
     * Created on the main looper in onCreateView, so anything posted to it runs on the UI thread,
     * where the WebView is used.
     */
    public Handler handler;
    // Delayed render posted on the handler, removed by cancelPendingRender
    public Runnable pendingRender;

    /**
     * Either "mobile" or "desktop"; onCreateView replaces it with the saved view_mode preference,
     * and the two apply methods set it.
     */
    public String viewMode = "mobile";

    // Progress bar helper
    public ProgressIndicatorHelper progressHelper;

    /**
     * Root folder to scan, read from the projectPath fragment argument.
     */
    public String projectPath;
    /**
     * Absolute path of the previewed file, in the same form as the entries of filePaths; null
     * until a file is chosen or restored.
     */
    public String currentFilePath;

    // True until the initial setup is done; mode changes don't re-render before that
    public boolean firstLoad = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) projectPath = getArguments().getString("projectPath");
        if (savedInstanceState != null) {
            // Restores the last previewed file after recreation; onCreateView keeps it only if the
            // new scan still contains it.
            currentFilePath = savedInstanceState.getString("current_file");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preview, container, false);
        fileSpinner = v.findViewById(R.id.fileSpinner);
        refreshButton = v.findViewById(R.id.refreshButton);
        desktopButton = v.findViewById(R.id.desktopButton);
        mobileButton = v.findViewById(R.id.mobileButton);
        webView = v.findViewById(R.id.webView);
        previewCard = v.findViewById(R.id.previewCard);
        desktopLayout = v.findViewById(R.id.desktopLayout);
        mobileLayout = v.findViewById(R.id.mobileLayout);
        zoomLayout = v.findViewById(R.id.zoomLayout);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        emptyView = v.findViewById(R.id.emptyView);

        // Set up the progress bar helper
        LinearProgressIndicator progressIndicator = v.findViewById(R.id.progressIndicator);
        // Without an activity the helper isn't built and stays null, which onDestroyView checks
        // for.
        if (progressIndicator != null && getActivity() != null) {
            progressHelper = new ProgressIndicatorHelper(getActivity(), progressIndicator, v);
        }

        handler = new Handler(Looper.getMainLooper());

        // Make sure the WebView is actually initialized before we try to configure it
        if (webView.getSettings() == null) return v;
        configureWebView();

        // Build the three parallel lists for all previewable files
        File root = new File(projectPath);
        filePaths = listPreviewableFiles(root);
        // Clearing first keeps these lists from gaining duplicates if the view is created again on
        // the same fragment instance, so they stay in step with the new filePaths.
        fileNames.clear();
        relativePaths.clear();
        for (String path : filePaths) {
            File f = new File(path);
            // Compute path relative to root so subfolder files show as "subfolder/index.html"
            String rel;
            try {
                // Canonical paths resolve symlinks and dot segments so the prefix test compares
                // like with like. For example, root /sdcard/site and file
                // /sdcard/site/pages/about.html leave /pages/about.html, then pages/about.html
                // once the leading slash is dropped.
                String rootCanonical = root.getCanonicalPath();
                String fileCanonical = f.getCanonicalPath();
                if (fileCanonical.startsWith(rootCanonical)) {
                    rel = fileCanonical.substring(rootCanonical.length());
                    if (rel.startsWith("/")) rel = rel.substring(1);
                } else {
                    // A file that isn't under the canonical root gets its full absolute path as
                    // its subtitle.
                    rel = f.getAbsolutePath();
                }
            } catch (Exception e) {
                // If canonical paths can't be resolved, the absolute path is used as the subtitle
                // too.
                Log.e("PreviewFragment", "Error getting relative path", e);
                rel = f.getAbsolutePath();
            }
            // Adding the name and relative path in the same pass gives each list one entry per
            // filePaths entry, at the same index.
            fileNames.add(f.getName());
            relativePaths.add(rel);
        }
        SpinnerFileAdapter adapter = new SpinnerFileAdapter(this, getActivity(), fileNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileSpinner.setAdapter(adapter);
        fileSpinner.setOnItemSelectedListener(new FileSelectionListener(1, this));
        refreshButton.setOnClickListener(new ActionClickListener(11, this, v));
        desktopButton.setOnClickListener(new PreviewClickListener(this, 2));
        mobileButton.setOnClickListener(new PreviewClickListener(this, 1));
        // Without an activity the preferences can't be read, so viewMode stays mobile and neither
        // mode is applied.
        if (getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences("PreviewPrefs", Context.MODE_PRIVATE);
            viewMode = sp.getString("view_mode", "mobile");
            // This runs while firstLoad is still true, so the mode is set without rendering; the
            // single first render comes further down.
            if ("desktop".equals(viewMode)) applyDesktopMode(); else applyMobileMode();
            updateViewModeButtons();
        }
        desktopLayout.setOnClickListener(new PreviewClickListener(this, 3));
        mobileLayout.setOnClickListener(new PreviewClickListener(this, 4));
        zoomLayout.setOnClickListener(new PreviewClickListener(this, 5));

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(
                2131099727,
                2131099732,
                2131099739
            );
            swipeRefresh.setOnRefreshListener(new WebViewLoadCallback(this));
        }
        updateEmptyState();
        if (!filePaths.isEmpty()) {
            // Preserve the user's last-viewed file across rotation or re-navigation
            if (currentFilePath != null && filePaths.contains(currentFilePath)) {
                // The spinner is moved to the restored file's position, which the parallel lists
                // share.
                int restoredIndex = filePaths.indexOf(currentFilePath);
                fileSpinner.setSelection(restoredIndex);
            } else {
                // Otherwise the first scanned file is shown, as on a first open or when the saved
                // file is gone.
                currentFilePath = filePaths.get(0);
            }
            // firstLoad is cleared before this render so later mode switches render on their own.
            firstLoad = false;
            renderCurrentFile();
        } else {
            // Cleared even with no files; later mode switches then call renderCurrentFile, which
            // returns at once while currentFilePath is null.
            firstLoad = false;
        }
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Removes a delayed render so it can't run against views that are being destroyed.
        cancelPendingRender();
        if (progressHelper != null) {
            // Stops the progress bar and its snackbar so neither stays up after the view is gone.
            progressHelper.isLoading = false;
            progressHelper.fadeOut();
            progressHelper.dismissSnackbar();
        }
    }

    @Override public final void onSaveInstanceState(Bundle o) {
        // Only a non-null path is saved; onCreate reads it back under the same current_file key.
        if (currentFilePath != null) o.putString("current_file", currentFilePath);
    }

    public final void cancelPendingRender() {
        if (handler != null && pendingRender != null) {
            // Nulling pendingRender after removal makes a second call do nothing.
            handler.removeCallbacks(pendingRender);
            pendingRender = null;
        }
    }

    public final void configureWebView() {
        webView.setOnRenderProcessGoneListener(new WebViewLoadCallback(this));
        WebSettings s = webView.getSettings();
        // JavaScript, file and content access and DOM storage let local pages run their scripts
        // and load assets from the device; the mixed-content mode lets https pages load http
        // resources.
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);
        s.setDomStorageEnabled(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Overview mode with a wide viewport is the mobile layout; applyDesktopMode turns both off
        // and applyMobileMode turns them back on.
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        webView.setWebViewClient(new DelegatingWebViewClient(2, this));
        webView.setWebChromeClient(new WebViewChromeClient(1, this));
    }

    /**
     * Reads the format ordinal from ExtensionMapper and loads accordingly: 0 as a file URL, 7 as
     * Markdown rendered to HTML, 8 as an image page, 9 as a CSV table, anything else as a file
     * URL. A null path or a missing file returns early and leaves the current page in place.
     */
    public final void renderCurrentFile() {
        if (currentFilePath == null) return;
        File file = new File(currentFilePath);
        if (!file.exists()) { Log.e("PreviewFragment", "File does not exist: " + currentFilePath); return; }
        Log.d("PreviewFragment", "Loading file: " + currentFilePath);
        switch (ExtensionMapper.ordinal(WordConverterHelper.getFormatForFile(file))) {
            case 0: webView.loadUrl("file://" + currentFilePath); break; // HTML — let WebView resolve relative assets via the file path
            case 7:
                try {
                    String text = readFileText(file);
                    Parser.Builder parserBuilder = Parser.builder();
                    // The tables extension is registered on both parser and renderer: the parser
                    // builds the table nodes and the renderer writes them out as HTML tables.
                    parserBuilder.extensions(Collections.singletonList(TablesExtension.create()));
                    Parser parser = parserBuilder.build();
                    HtmlRenderer.Builder rendererBuilder = HtmlRenderer.builder();
                    rendererBuilder.extensions(Collections.singletonList(TablesExtension.create()));

                    // Full HTML page with CSS styling
                    String html =
                        "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                            "<style>" +
                            "body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;line-height:1.6;padding:16px;max-width:800px;margin:0 auto;color:#24292e;}" +
                            "h1,h2,h3,h4,h5,h6{margin-top:24px;margin-bottom:16px;font-weight:600;line-height:1.25;}" +
                            "h1{font-size:2em;border-bottom:1px solid #eaecef;padding-bottom:.3em;}" +
                            "h2{font-size:1.5em;border-bottom:1px solid #eaecef;padding-bottom:.3em;}" +
                            "code{background-color:#f6f8fa;padding:2px 6px;border-radius:3px;font-size:85%;}" +
                            "pre{background-color:#f6f8fa;padding:16px;border-radius:6px;overflow-x:auto;}" +
                            "pre code{background:none;padding:0;}" +
                            "blockquote{border-left:4px solid #dfe2e5;margin:0;padding:0 16px;color:#6a737d;}" +
                            "table{border-collapse:collapse;width:100%;}" +
                            "th,td{border:1px solid #dfe2e5;padding:6px 13px;}" +
                            "th{font-weight:600;background:#f6f8fa;}" +
                            "tr:nth-child(even){background-color:#f6f8fa;}" +
                            "img{max-width:100%;}" +
                            "a{color:#0366d6;text-decoration:none;}" +
                            "hr{border:none;border-top:1px solid #eaecef;margin:24px 0;}" +
                            "ul,ol{padding-left:2em;}" +
                            "</style></head><body>" + rendererBuilder.build().render(parser.parse(text)) + "</body></html>";

                    // Using the file's folder as base URL lets relative links and images in the
                    // Markdown resolve next to the file.
                    webView.loadDataWithBaseURL("file://" + file.getParent() + "/", html, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    // A failure is only logged; the WebView keeps its previous page.
                    android.util.Log.e("PreviewFragment", "Error rendering markdown", e);
                }
                break;
            case 8: // Image — wrap in a minimal HTML page so the WebView can display it
                // Escape the path for use inside the quoted src attribute
                String escapedPath = currentFilePath.replace("&", "&amp;").replace("\"", "&quot;");
                String imageHtml = String.join("", new StringBuilder("<html><body style=\"margin:0;display:flex;justify-content:center;align-items:center;min-height:100vh;background:#f5f5f5;\"><img src=\"file://"), escapedPath,
                        "\" style=\"max-width:100%;max-height:100vh;\"/></body></html>");
                webView.loadDataWithBaseURL("file://" + file.getParent() + "/", imageHtml, "text/html", "UTF-8", null);
                break;
            case 9: // CSV
                try {
                    String csvText = readFileText(file);
                    String html =
                        "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                            "<style>" +
                            "body{font-family:sans-serif;margin:8px;}" +
                            "table{border-collapse:collapse;width:100%;font-size:14px;}" +
                            "th,td{border:1px solid #ddd;padding:8px;text-align:left;}" +
                            "th{background-color:#4CAF50;color:white;position:sticky;top:0;}" +
                            "tr:nth-child(even){background-color:#f2f2f2;}" +
                            "tr:hover{background-color:#ddd;}" +
                            "</style></head><body>" +
                            csvToHtmlTable(csvText) +
                            "</body></html>";
                    // The CSV page uses a null base URL because it is built entirely from the
                    // table and refers to no relative resources.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    Log.e("PreviewFragment", "Error rendering CSV", e);
                }
                break;

            default: webView.loadUrl("file://" + currentFilePath); // Fallback — try loading directly
        }
    }

    // Desktop: card width fixed at 360dp, wide viewport and overview mode off
    public final void applyDesktopMode() {
        if (previewCard == null || webView == null) return;
        ViewGroup.LayoutParams lp = previewCard.getLayoutParams();
        WebSettings s = webView.getSettings();
        if (s != null) {
            // 360 dp converted to pixels; for example at density 2.75 the card becomes 990 px
            // wide.
            lp.width = (int) (360 * getResources().getDisplayMetrics().density);
            s.setUseWideViewPort(false);
            s.setLoadWithOverviewMode(false);
            // An initial scale of 100 shows the page at 100 percent instead of fitting it to the
            // width.
            webView.setInitialScale(100);
            previewCard.setLayoutParams(lp);
            viewMode = "desktop";
            // Skipped during setup, so the call from onCreateView doesn't render ahead of the
            // first render there.
            if (!firstLoad) renderCurrentFile();
        }
    }

    // Mobile: card fills full width, wide viewport scales content to fit
    public final void applyMobileMode() {
        if (previewCard == null || webView == null) return;
        ViewGroup.LayoutParams lp = previewCard.getLayoutParams();
        WebSettings s = webView.getSettings();
        if (s != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            s.setUseWideViewPort(true);
            s.setLoadWithOverviewMode(true);
            s.setSupportZoom(true);
            s.setBuiltInZoomControls(true);
            s.setDisplayZoomControls(false);
            previewCard.setLayoutParams(lp);
            viewMode = "mobile";
            if (!firstLoad) renderCurrentFile();
        }
    }

    // Swap visibility of the empty-state view vs. the preview card
    public final void updateEmptyState() {
        if (emptyView == null || previewCard == null) return;
        if (filePaths.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            previewCard.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            previewCard.setVisibility(View.VISIBLE);
        }
    }

    // Dim the selected mode's button
    public final void updateViewModeButtons() {
        if (desktopButton == null || mobileButton == null) return;
        // The active mode's button is dimmed to 0.6; for example in mobile mode the mobile button
        // is dimmed and desktop stays fully opaque.
        if ("mobile".equals(viewMode)) {
            desktopButton.setAlpha(1.0f);
            mobileButton.setAlpha(0.6f);
        } else {
            desktopButton.setAlpha(0.6f);
            mobileButton.setAlpha(1.0f);
        }
    }

    // Recursively collects the paths of all files of a previewable type
    public static ArrayList<String> listPreviewableFiles(File dir) {
        ArrayList<String> list = new ArrayList<>();
        // listFiles returns null for a non-directory or unreadable folder, which yields an empty
        // list.
        File[] fl = dir.listFiles();
        if (fl != null) {
            for (File f : fl) {
                // Each subfolder's files are added where the folder appears in the listing,
                // descending to any depth.
                if (f.isDirectory()) { list.addAll(listPreviewableFiles(f)); continue; }
                int cat = ExtensionMapper.ordinal(WordConverterHelper.getFormatForFile(f));
                // Format ordinals 0, 1, 7, 8 and 9 are listed; renderCurrentFile has no case for
                // 1, so those files take its direct-load default.
                if (cat == 0 || cat == 1 || cat == 7 || cat == 8 || cat == 9) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    // Best-effort text read, truncated at about 2,000,000 characters
    public static String readFileText(File file) {
        StringBuilder sb = new StringBuilder();
        // No charset is given, so the platform default is used, which on Android is UTF-8.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            while ((line = br.readLine()) != null) {
                // The check runs before appending; for example with 1,999,990 characters held, a
                // 20-character line fails it, the notice is added and reading stops.
                if (sb.length() + line.length() > 2_000_000) {
                    sb.append("\n\n--- File truncated: too large to preview ---\n");
                    break;
                }
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error is logged and the text read so far is returned, possibly empty, so
            // callers always get a string.
            Log.e("PreviewFragment", "Error reading file", e);
        }
        return sb.toString();
    }

    /**
     * Builds an HTML table from CSV text: the first non-blank line becomes th cells and every
     * later line td cells. Lines are split on \n only; a trailing \r ends up in the last cell and
     * is removed by trim.
     */
    public static String csvToHtmlTable(String csv) {
        StringBuilder html = new StringBuilder("<table>");
        String[] lines = csv.split("\n");
        boolean isHeader = true;
        for (String line : lines) {
            // Blank lines are skipped without using up the header row.
            if (line.trim().isEmpty()) continue;
            html.append("<tr>");
            // Manual split to respect quoted fields
            ArrayList<String> cells = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            boolean inQuotes = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    // Inside a quoted field, a doubled quote gives one literal quote without
                    // toggling quote mode. For example, "a ""b"" c" gives a "b" c.
                    if (inQuotes && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        cell.append('"');
                        i++; // skip escaped quote
                    } else {
                        inQuotes = !inQuotes;
                    }
                } else if (c == ',' && !inQuotes) {
                    cells.add(cell.toString().trim());
                    cell = new StringBuilder();
                } else {
                    cell.append(c);
                }
            }
            // The last cell has no comma after it, so it is added here; a line ending in a comma
            // therefore gets an empty last cell.
            cells.add(cell.toString().trim());
            for (String s : cells) {
                String tag = isHeader ? "th" : "td";
                html.append("<").append(tag).append(">");
                // The ampersand is escaped first so the entities made for < and > aren't escaped
                // again.
                html.append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                html.append("</").append(tag).append(">");
            }
            html.append("</tr>");
            // Cleared after the first non-blank line, so only that line uses th.
            isHeader = false;
        }
        html.append("</table>");
        return html.toString();
    }


}
