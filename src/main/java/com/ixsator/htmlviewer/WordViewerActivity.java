/*
 * Shows a Word document in a WebView that has JavaScript turned off, with a search bar, share and
 * print actions in the toolbar menu. onCreate resolves the document URI from the intent and
 * submits one background task to a single-thread executor, while the progress bar stays visible.
 * Errors replace the page with an error panel, and showStatus posts that switch back to the UI
 * thread. copyToCache copies the document into app cache, and cachedFile holds the local copy that
 * sharing reads. onDestroy cancels any running print job, tears down the WebView and shuts down
 * the executor.
 */
package com.ixsator.htmlviewer;

import app.tasks.ShowPageRunnable;

import ads.webview.DelegatingWebViewClient;

/* left out: androidx insets internals under invented names, replaced by ViewCompat and WindowCompat
import app.compat.ViewCompatHelper;
import app.compat.LegacyInsetsController;
import app.compat.Api30InsetsController;
import app.compat.Api35InsetsController;
*/
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import R.TaggedDispatcher;

/* left out: see above
import app.window.DecorViewWrapper;
*/

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.activity.EdgeToEdge;

import app.viewer.ClipboardCopyTask;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.google.android.material.snackbar.Snackbar;

import dispatch.BackCallback;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.viewer.EditorActionListener;
import app.viewer.ContentInsetsListener;
import app.viewer.WordViewerActionListener;
import viewer.UrlTextWatcher;
import app.viewer.FindResultListener;

import mapping.ExtensionMapper;

public class WordViewerActivity extends AppCompatActivity {

    public static final int STATE_IDLE = 0;

    /**
     * Assigned in onCreate before configureWebView runs, because configureWebView dereferences it.
     */
    public RenderSafeWebView webView;
    public LinearProgressIndicator progressIndicator;
    public View errorView;
    public TextView errorText;
    public View searchBar;
    public EditText searchInput;
    public TextView matchCountView;
    /**
     * Registered with the back-pressed dispatcher. It is enabled only while the search bar is
     * open, so back is handled by the callback only during a search.
     */
    public BackCallback searchBarController;

    /**
     * Volatile because it may be written off the UI thread and then read by the share action on
     * the UI thread.
     */
    public volatile File cachedFile;
    public Uri documentUri;
    /**
     * Stays "document" unless the intent supplies "original_file_name". It also names the print
     * job.
     */
    public String fileName = "document";
    /**
     * Print is refused with a snackbar while this is false.
     */
    public boolean printable = false;

    /**
     * Kept so that onDestroy can cancel a print job that is still running.
     */
    public PrintJob printJob;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order. It is shut down
     * in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing is enabled before the layout is set, and the root's insets listener
        // then handles the system-bar padding.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_word_viewer);
        applyAppearance();

        View root = findViewById(R.id.word_viewer_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new ContentInsetsListener(1));

        MaterialToolbar toolbar = findViewById(R.id.word_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new WordViewerActionListener(this, 1));
        }
        int iconColor = getColor(R.color.md_theme_onSurface);
        toolbar.setNavigationIconTint(iconColor);
        // The overflow icon can be null, so it is tinted only when present.
        if (toolbar.getOverflowIcon() != null) toolbar.getOverflowIcon().setTint(iconColor);

        webView = findViewById(R.id.word_webview);
        progressIndicator = findViewById(R.id.word_progress);
        errorView = findViewById(R.id.word_error);
        errorText = findViewById(R.id.word_error_text);
        findViewById(R.id.word_error_retry).setOnClickListener(new WordViewerActionListener(this, 0));

        // The WebView must be configured before the search section calls setFindListener on it.
        configureWebView();

        searchBar = findViewById(R.id.word_search_bar);
        searchInput = findViewById(R.id.word_search_input);
        matchCountView = findViewById(R.id.word_search_count);
        searchBarController = new BackCallback(10, this, false);
        getOnBackPressedDispatcher().addCallback(this, searchBarController);
        webView.setFindListener(new FindResultListener(2, this));
        searchInput.addTextChangedListener(new UrlTextWatcher(3, this));
        searchInput.setOnEditorActionListener(new EditorActionListener(2, this));
        ((View) findViewById(R.id.word_search_next)).setOnClickListener(new WordViewerActionListener(this, 4));
        ((View) findViewById(R.id.word_search_previous)).setOnClickListener(new WordViewerActionListener(this, 3));
        ((View) findViewById(R.id.word_search_close)).setOnClickListener(new WordViewerActionListener(this, 5));

        // The URI comes from the intent data first, then from a "word_uri" string extra. If
        // neither is present, the error panel is shown and loading stops.
        documentUri = getIntent().getData();
        if (documentUri == null) {
            String uriStr = getIntent().getStringExtra("word_uri");
            if (uriStr != null) documentUri = Uri.parse(uriStr);
        }
        if (documentUri == null) {
            showStatusOnUiThread(3);
            return;
        }

        String resolvedName = getIntent().getStringExtra("original_file_name");
        if (resolvedName != null) {
            fileName = resolvedName;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(resolvedName);
            }
        }

        // The progress bar is shown before the task is queued. resolvedName may still be null when
        // it is passed to the task.
        Uri uri = documentUri;
        progressIndicator.setVisibility(View.VISIBLE);
        executor.execute(new ClipboardCopyTask(this, resolvedName, uri, 11));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (printJob != null) {
            try {
                // Only a job that is neither completed, cancelled nor failed is cancelled. Any
                // exception from the print framework is swallowed so teardown continues.
                if (!printJob.isCompleted() && !printJob.isCancelled() && !printJob.isFailed()) {
                    printJob.cancel();
                }
            } catch (Exception ignored) {}
            printJob = null;
        }
        if (webView != null) {
            try {
                // The WebView is blanked, detached from its parent and only then destroyed, with
                // failures ignored.
                webView.loadUrl("about:blank");
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            } catch (Exception ignored) {}
        }
        // shutdown stops new tasks from being accepted but lets an already queued task run to its
        // end.
        executor.shutdown();
    }

    public final void configureWebView() {
        webView.setOnRenderProcessGoneListener(new TaggedDispatcher(17, this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new DelegatingWebViewClient(6, this));
    }

    public final void showStatus(int status) {
        // Safe to call from the worker thread because the work is posted to the UI thread with
        // runOnUiThread.
        runOnUiThread(new ShowPageRunnable(this, status, 4));
    }

    /**
     * Must run on the UI thread because it changes view visibility. It hides both the progress bar
     * and the page.
     */
    public final void showStatusOnUiThread(int status) {
        progressIndicator.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        int resId;
        // The status is mapped through ExtensionMapper.ordinal. Ordinal 1 picks the
        // unsupported-format text, 3 picks the read-failure text, and any other value picks the
        // generic loading error.
        switch (ExtensionMapper.ordinal(status)) {
            case 1:
                resId = R.string.error_word_format_not_supported;
                break;
            case 3:
                resId = R.string.error_word_read_failed;
                break;
            default:
                resId = R.string.error_loading_file;
                break;
        }
        errorText.setText(resId);
    }

    public final void clearSearch() {
        // The keyboard is hidden before the bar goes away, while searchInput still has a window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        searchInput.setText("");
        // Highlighted matches are cleared along with the query. The back callback is then disabled
        // so back presses fall through to normal navigation.
        webView.clearMatches();
        searchBar.setVisibility(View.GONE);
        searchBarController.setEnabled(false);
    }

    public final void applyAppearance() {
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        /* left out: androidx insets-controller internals, replaced by WindowCompat.getInsetsController
        DecorViewWrapper decorWrapper = new DecorViewWrapper(decorView);
        */
        // The controller is picked by API level: 35 and up, 30 to 34, and older. 0x30 masks the
        // night bits of uiMode, and 32 means night mode is on.
        int sdkInt = Build.VERSION.SDK_INT;
        // Dark status bar icons unless the UI is in night mode
        /* left out: see above
        (sdkInt >= 35 ? new Api35InsetsController(window, decorWrapper)
                : sdkInt >= 30 ? new Api30InsetsController(window, decorWrapper)
                : new LegacyInsetsController(window, decorWrapper))
        */
        WindowCompat.getInsetsController(window, decorView)
                .setAppearanceLightStatusBars(!((getResources().getConfiguration().uiMode & 0x30) == 32));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the status bar icon style when the configuration changes in place, for example
        // on a night-mode switch that does not recreate the activity.
        applyAppearance();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_word_viewer, menu);
        int tintColor = getColor(R.color.md_theme_onSurface);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                // mutate gives this item its own drawable state, so the tint does not leak into
                // other users of the same icon resource.
                item.getIcon().mutate().setTint(tintColor);
            }
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item toggles: a visible bar is closed through clearSearch, otherwise the bar
        // opens, focuses the input and requests the keyboard.
        if (id == R.id.action_search) {
            if (searchBar.getVisibility() == View.VISIBLE) {
                clearSearch();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                searchBarController.setEnabled(true);
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Flag 1 is SHOW_IMPLICIT.
                    imm.showSoftInput(searchInput, 1);
                }
            }
            return true;
        }
        if (id == R.id.action_share) {
            File f = cachedFile;
            // Nothing can be shared until the cached copy exists on disk. A duration of -1 is
            // Snackbar.LENGTH_SHORT.
            if (f == null || !f.exists()) {
                Snackbar.make(findViewById(R.id.word_viewer_root), R.string.error_share_failed, -1).show();
                return true;
            }
            try {
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider declared in the manifest, or getUriForFile throws and the catch
                // shows the share error.
                Uri shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
                // The MIME type is chosen from the lowercased name. "Report.DOCX" gets the OpenXML
                // type, and any other name, such as "notes.doc" or "file.rtf", gets
                // application/msword.
                String mime = f.getName().toLowerCase().endsWith(".docx")
                        ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                        : "application/msword";
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType(mime);
                intent.putExtra("android.intent.extra.STREAM", shareUri);
                // Grants the receiving app read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_document)));
            } catch (Exception e) {
                Log.e("WordViewerActivity", "Share failed", e);
                Snackbar.make(findViewById(R.id.word_viewer_root), R.string.error_share_failed, -1).show();
            }
            return true;
        }
        if (id == R.id.action_print) {
            if (!printable) {
                Snackbar.make(findViewById(R.id.word_viewer_root), R.string.error_word_print_unavailable, -1).show();
                return true;
            }
            try {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                if (printManager == null) {
                    Snackbar.make(findViewById(R.id.word_viewer_root), R.string.error_print_failed, -1).show();
                    return true;
                }
                String jobName = fileName;
                // Prints what the WebView currently shows, using default attributes, and stores
                // the job for onDestroy.
                printJob = printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
            } catch (Exception e) {
                Log.e("WordViewerActivity", "Print failed", e);
                Snackbar.make(findViewById(R.id.word_viewer_root), R.string.error_print_failed, -1).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the copied file, or null when the directory cannot be created, the stream is null or
     * any exception occurs. Exceptions are logged, not thrown.
     */
    public final File copyToCache(Uri uri, String fileName) {
        try {
            File wordFilesDir = new File(getCacheDir(), "word_files");
            if (!wordFilesDir.exists() && !wordFilesDir.mkdirs()) {
                return null;
            }
            // Slashes and backslashes become underscores, so "a/b\\c.doc" is stored as "a_b_c.doc"
            // and the name cannot point outside word_files. An existing file of that name is
            // overwritten.
            File dest = new File(wordFilesDir, fileName.replaceAll("[/\\\\]", "_"));
            InputStream is = getContentResolver().openInputStream(uri);
            try {
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                    // Copies in 8 KB chunks until read returns -1.
                    byte[] buf = new byte[8192];
                    if (is != null) {
                        while (true) {
                            int len = is.read(buf);
                            if (len == - 1) {
                                break;
                            }
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        is.close();
                        return dest;
                    }
                    // The output was already opened, so it is closed even when the resolver
                    // returned no stream.
                    fos.close();
                    return null;
                } catch (Throwable th) {
                    try {
                        fos.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable th3) {
                        th.addSuppressed(th3);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            Log.e("WordViewerActivity", "Failed to copy " + uri + " to cache", e);
            return null;
        }
    }

    public final String resolveDisplayName(Uri uri) {
        Cursor cursor;
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
            } catch (Exception e) {
                return uri.getLastPathSegment();
            }
            try {
                try {
                    // Only the first row is read.
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIdx = cursor.getColumnIndex("_display_name");
                        if (nameIdx >= 0) {
                            name = cursor.getString(nameIdx);
                        }
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignored) {
                // Falls back to the last path segment below
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    public final void clearCacheFiles() {
        // Empties both cache folders used for Word files. Only direct children are deleted, and
        // the folders themselves stay.
        File[] dirs = new File[]{new File(getCacheDir(), "word_files"), new File(getCacheDir(), "word_preview")};
        int length = 2;
        for (int i = 0; i < length; i++) {
            File[] files = dirs[i].listFiles();
            // listFiles returns null for a missing directory, and that directory is then skipped.
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
