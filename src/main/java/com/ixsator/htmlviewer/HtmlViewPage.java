/*
 * Shows one document in three tabs: highlighted read-only source in a CodeView (tab 0), editable
 * text in a CodeEditor (tab 1), and a rendered WebView preview (tab 2). onCreateView builds the
 * views once. It reads the fragment arguments (pasted HTML, a website or a file URI) and starts
 * the matching loader; the loaded text comes back through setSourceContent, which stores
 * sourceText and fileType. selectTab then turns the current text into HTML according to fileType
 * and loads it. Background work (highlighting, previews, email rendering) is tagged with
 * generation counters, and the static activeInstance decides which page owns the activity's
 * toolbar, bottom bar and pager swiping.
 */
package com.ixsator.htmlviewer;

import app.viewer.tasks.DeferredAction;

import androidx.fragment.app.Fragment;

/* left out with the library internals below (see the left-out blocks):
import app.wrap.ViewAdapter;
import ads.AdListenerAdapter;
import base.AlertDialogParams;
import contracts.CreateDocumentContract;
import dialogs.BlockLayout;
import dispatch.ResultLauncher;
import extensions.MarkdownExtension;
import insets.ViewCompatHelper;
import insets.ViewCompatStore;
import insets.ViewCompatUtil;
import interstitial.InterstitialLoader;
import markdown.MarkdownParser;
import java.util.WeakHashMap;
*/
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import br.tiagohm.codeview.CodeView;
import br.tiagohm.codeview.Language;
import br.tiagohm.codeview.Theme;

import com.google.android.gms.ads.AdView;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dispatch.BackCallback;
import androidx.preference.PreferenceManager;

import org.commonmark.ext.gfm.tables.TablesExtension;

import focus.FocusChangeListener;

import androidx.core.view.ViewCompat;


import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.util.IntPair;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorSearcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import layout.PaddingInsetsListener;

import loader.ImportProgress;

import mail.ParsedMessage;

import org.commonmark.parser.Parser;

import android.os.Bundle;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.viewer.HtmlViewPageCallback;

import org.commonmark.renderer.html.HtmlRenderer;

import search.SearchCursor;

import app.util.CommonHelpers;

import app.viewer.SearchListener;

import app.tasks.TaskRunner;

import app.viewer.HtmlPageTask;

import mapping.ExtensionMapper;

import app.ui.ActionClickListener;
import com.google.android.material.snackbar.Snackbar;

import app.viewer.ActionExpandListener;
import app.viewer.Attachment;
import app.viewer.BillingManager;
import app.viewer.WordConverterHelper;
import app.viewer.DialogChoiceListener;
import viewer.DismissClickListener;
import app.viewer.DocumentUtils;
import viewer.EditorChangeListener;
import app.viewer.ElementInspector;
import viewer.EmailPreviewRunnable;
import app.viewer.ExportRunnable;
import app.viewer.FileOpenUtils;
import app.viewer.FindResultListener;
import app.viewer.HtmlPageLoader;
import app.viewer.HtmlViewTask;
import app.viewer.InspectorListener;
import app.viewer.InterstitialLoadCallback;
import app.viewer.LongClickListener;
import viewer.PageClickListener;
import app.viewer.PageMenuListener;
import app.viewer.PageStatsTask;
import app.viewer.PageWebViewClient;
import app.viewer.PageWebViewClient2;
import app.viewer.ParentTouchListener;
import app.viewer.ResultCallback;
import viewer.ZoomScaleListener;
import viewer.ScaleTouchListener;
import app.viewer.SourcePreviewLoader;
import app.viewer.WebViewChromeClient;
import viewer.ZoomFrameRunnable;
import app.viewer.ZoomLabelClickListener;
import app.viewer.ZoomLevel;
import app.viewer.ZoomScriptCallback;
import app.viewer.ZoomStepClickListener;

import app.viewer.ClipboardCopyTask;

public class HtmlViewPage extends Fragment {
    /**
     * The page that currently owns the activity chrome. onCreateView claims it and onDestroy
     * clears it only while it still points at this page. onDestroyView and onDestroy restore the
     * activity's toolbar and bars only when no other page holds it.
     */
    public static HtmlViewPage activeInstance;
    public boolean loadRemoteContent;
    public long loadStartTime;
    public PageWebViewClient previewClient;
    public ElementInspector inspector;
    public boolean untrusted;
    public Snackbar promptSnackbar;
    public PageWebViewClient sandboxClient;
    public boolean editorHasContent;
    /**
     * Bumped before each email preview render, and the new value goes to that render's
     * EmailPreviewRunnable together with the target file.
     */
    public int emailPreviewGeneration;
    /**
     * Volatile because it is reset here and read from other threads. getSourceName falls back to
     * the file URI's last path segment while it is null.
     */
    public volatile String sourceName;
    public Attachment selectedAttachment;
    public boolean warningShown;
    public Snackbar warningSnackbar;
    public View rootLayout;
    /**
     * Incremented before every preview load that goes through loadDataWithBaseURL or the
     * large-file path; the large-file HtmlPageTask receives the new value.
     */
    public int previewGeneration;
    public InterstitialAd adLoader;
    /**
     * Set from DocumentUtils.updateWordwrap when new text is put into the editor. selectTab shows
     * the notice once, the first time tab 1 is shown, then clears the flag.
     */
    public boolean wordWrapNoticePending;
    public AdRequest interstitialRequest;
    public LinearProgressIndicator progressIndicator;
    public TextView inspectorHint;
    public CodeView codeView;
    public ExecutorService executor;
    public CodeEditor codeEditor;
    public TabLayout tabLayout;
    public View codeContainer;
    public View previewContainer;
    public AdView adView;
    public SearchView searchView;
    public MenuItem searchItem;
    public String pendingUrl;
    public TaskRunner pendingTask;
    public LinearLayout symbolBar;
    public HorizontalScrollView symbolBarScroll;
    public ZoomLevel zoomController;
    public PopupWindow zoomPopup;
    public ScaleGestureDetector scaleDetector;
    public View scalingView;
    public RenderSafeWebView webView;
    /**
     * Text size when a pinch started. finishScale multiplies it by the view's final scaleX to get
     * the new size.
     */
    public float scaleBaseSize;
    public View searchPanel;
    public ImageButton searchUpButton;
    public boolean scaling;
    public ImageButton searchDownButton;
    /**
     * Bumped on every ACTION_DOWN and by each editor zoom in finishScale. The value current at the
     * zoom is handed to the ZoomFrameRunnables posted for it.
     */
    public int touchGeneration;
    public String website;
    public boolean contentLoaded;
    public String fromFile;
    public boolean previewLoaded;
    public String previewHtml;
    public SearchCursor searchCursor;
    public PageWebViewClient2 pageClient;
    public TextView searchCountText;
    public ImportProgress importProgress;
    public View infoBar;
    public String originalUri;
    public TextView infoText;
    public String previewUrl;
    public MaterialCardView sourceActions;
    public ParsedMessage message;
    public MaterialCardView previewActions;
    /**
     * Incremented for each highlightCode call and passed to its HtmlPageTask.
     */
    public int highlightGeneration = 0;
    /**
     * Index of the visible tab: 0 source, 1 editor, 2 preview. It matches the order in which
     * onCreateView adds the tabs.
     */
    public int currentTab = 0;
    /**
     * Last loaded content. While it is empty, selectTab and hideSearchPanel keep both action cards
     * hidden and tab 0 skips re-highlighting.
     */
    public String sourceText = "";
    /**
     * When true, the action cards and the banner ad stay hidden. onDestroyView resets it to false.
     */
    public boolean hideOverlays = false;
    public final ActivityResultLauncher<String> permissionLauncher;
    public boolean webSearchActive;
    public final Handler handler;
    public boolean editorTabActive;
    public boolean keyboardShown;
    public boolean mobileSite;
    public float scaleFactor;
    /**
     * File type code. Starts at 1, the code used for pasted HTML. In onCreateView and
     * showAttachmentOptions, 16 marks a type that could not be recognised.
     */
    public int fileType;
    public final ActivityResultLauncher<Intent> openLauncher;
    public final ActivityResultLauncher<Intent> saveLauncher;
    public final ActivityResultLauncher<Intent> pickFileLauncher;
    /** Whether the text zoom is at ZoomLevel's lower / upper limit (ZoomLevel keeps them). */
    public boolean zoomGestureActive;
    public boolean pendingZoomReset;

    /**
     * Every launcher is registered here, in the constructor, because androidx requires
     * registerForActivityResult before the fragment is created. Each HtmlViewPageCallback index (0
     * to 3) routes its result.
     */
    public HtmlViewPage() {
        /* left out: the androidx activity-result registration in its R8 form, replaced by registerForActivityResult(contract, callback)
        CreateDocumentContract permissionContract = new CreateDocumentContract(1);
        permissionLauncher = (ResultLauncher) registerForResult(new ResultCallback(this, 0), permissionContract);
        */
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new HtmlViewPageCallback(this, 0));
        webSearchActive = false;
        // Main-thread handler; cancelPendingTask removes pendingTask from its queue.
        handler = new Handler(Looper.getMainLooper());
        editorTabActive = false;
        keyboardShown = false;
        mobileSite = false;
        scaleFactor = 1.0F;
        fileType = 1;
        /* left out: the same registrations in R8 form (kind 2 = StartActivityForResult), replaced by registerForActivityResult
        CreateDocumentContract openContract = new CreateDocumentContract(2);
        openLauncher = (ResultLauncher) registerForResult(new ResultCallback(this, 1), openContract);
        CreateDocumentContract saveContract = new CreateDocumentContract(2);
        saveLauncher = (ResultLauncher) registerForResult(new ResultCallback(this, 2), saveContract);
        CreateDocumentContract exportContract = new CreateDocumentContract(2);
        exportLauncher = (ResultLauncher) registerForResult(new ResultCallback(this, 3), exportContract);
        */
        openLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HtmlViewPageCallback(this, 1));
        saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HtmlViewPageCallback(this, 2));
        // Index 3 of the callback handles this launcher's result.
        pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HtmlViewPageCallback(this, 3));
    }

    // Shows or hides every TextView below the given view.
    public static void setTextVisibility(View view, boolean visible) {
        // A TextView is switched and not searched further; 0 is VISIBLE and 8 is GONE, so hidden
        // labels free their space.
        if (view instanceof TextView) {
            view.setVisibility(visible ? 0 : 8);
            return;
        }
        // Views that are neither a TextView nor a ViewGroup, such as images, are left unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                setTextVisibility(group.getChildAt(index), visible);
            }
        }
    }

    /**
     * Shows a fixed message snackbar with a dismiss action. If DocumentUtils.createSnackbar
     * returns null, nothing is shown.
     */
    public static void showSnackbar(View view) {
        Snackbar snackbar = DocumentUtils.createSnackbar(view, view.getContext().getString(2132017488), 0);
        if (snackbar == null) {
            return;
        }
        // Eight seconds, longer than Snackbar's standard long duration.
        snackbar.setDuration(8000);
        snackbar.setAction(2132017489, new DismissClickListener());
        DocumentUtils.attachSnackbar(snackbar, view);
        DocumentUtils.showSnackbar(snackbar);
    }

    /**
     * Escapes the text and wraps it in a monospace pre with pre-wrap, so long lines wrap instead
     * of scrolling sideways. For example "a<b" becomes "<pre>a&lt;b</pre>" inside the page.
     */
    public static String wrapPlainText(String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>body{margin:0;padding:16px;font-family:monospace;}pre{white-space:pre-wrap;word-wrap:break-word;font-size:14px;line-height:1.5;margin:0;}</style></head><body><pre>"
                + escapeHtml(text) + "</pre></body></html>";
    }

    /**
     * Handles links tapped in the preview, and does nothing once the page is detached. Internal
     * eml-action and eml-attachment links act on the parsed message; web, mail and phone links go
     * to an external app; every other scheme is ignored.
     */
    public static void handleLinkClick(HtmlViewPage page, Uri uri) {
        if (uri != null && page.isAdded()) {
            String scheme;
            // A relative URI has no scheme, so it becomes "" and matches none of the branches
            // below.
            if (uri.getScheme() == null) {
                scheme = "";
            } else {
                // Locale.ROOT keeps the lowercasing the same in every locale, so "HTTPS" matches
                // "https".
                scheme = uri.getScheme().toLowerCase(Locale.ROOT);
            }
            // Only the host "load-remote" is acted on: remote content is allowed, and the current
            // message is rendered again.
            if (scheme.equals("eml-action")) {
                if ("load-remote".equals(uri.getHost())) {
                    ParsedMessage parsed = page.message;
                    if (parsed != null) {
                        page.loadRemoteContent = true;
                        page.renderEmailPreview(parsed);
                    }
                }
            } else if (scheme.equals("eml-attachment")) {
                try {
                    int index = Integer.parseInt(uri.getHost());
                    ParsedMessage parsed = page.message;
                    if (parsed != null && index >= 0 && index < parsed.attachments.size()) {
                        page.showAttachmentOptions(page.message.attachments.get(index));
                    }
                } catch (NumberFormatException e) {
                }
            } else if (scheme.equals("http") || scheme.equals("https") || scheme.equals("mailto") || scheme.equals("tel")) {
                try {
                    page.startActivity(new Intent("android.intent.action.VIEW", uri)
                            .addCategory("android.intent.category.BROWSABLE"));
                } catch (Exception e) {
                    DocumentUtils.showMessage(page.getView(), 2132017317, -1);
                }
            }
        }
    }

    /**
     * Runs a search in the visible tab. The two WebViews search asynchronously and report through
     * FindResultListener (0 for the source view, 1 for the preview). The editor is searched at
     * once, and its match count is computed here.
     */
    public static void performFind(HtmlViewPage page, String query) {
        // An empty or null query skips the search: the cursor is reset and the panel hidden at the
        // end.
        if (!TextUtils.isEmpty(query)) {
            int tab = page.currentTab;
            if (tab == 0) {
                WebView sourceView = page.codeView;
                if (sourceView != null) {
                    sourceView.setFindListener(new FindResultListener(0, page));
                    page.codeView.findAllAsync(query);
                }
            } else if (tab == 1) {
                if (page.codeEditor != null) {
                    // The editor's own searcher highlights the matches; the count below is
                    // computed separately from the editor text.
                    EditorSearcher.SearchOptions options = new EditorSearcher.SearchOptions(true, false);
                    page.codeEditor.getSearcher().search(query, options);
                    int matchCount = 0;
                    // The count is taken only if the searcher accepted the query and the editor is
                    // not empty; otherwise matchCount stays 0.
                    if (page.codeEditor.getSearcher().hasQuery() && page.codeEditor != null && query != null && !query.isEmpty()) {
                        String editorText = page.codeEditor.getText().toString();
                        if (!editorText.isEmpty()) {
                            String lowerText = editorText.toLowerCase();
                            String lowerQuery = query.toLowerCase();
                            // Counts case-insensitive matches that do not overlap. With text
                            // "aaaa" and query "aa", matches are found at 0 and 2, so the count is
                            // 2.
                            int from = 0;
                            while (true) {
                                int found = lowerText.indexOf(lowerQuery, from);
                                if (found == -1) {
                                    break;
                                }
                                matchCount++;
                                // Moving past the whole match is what keeps matches from
                                // overlapping; moving by one would count "aaaa" as 3.
                                from = found + lowerQuery.length();
                            }
                        }
                    }
                    SearchCursor cursor = page.searchCursor;
                    if (cursor != null) {
                        // The cursor is set to the first match when there is at least one, and to
                        // 0 of 0 otherwise.
                        cursor.updateCount(matchCount <= 0 ? 0 : 1, matchCount);
                    }
                    if (matchCount > 0) {
                        page.showSearchPanel();
                        return;
                    }
                    page.hideSearchPanel();
                    // The no-matches message is skipped while webSearchActive is true.
                    if (!page.webSearchActive) {
                        DocumentUtils.showMessage(page.getView(), 2132017689, -1);
                        return;
                    }
                }
            } else if (tab == 2) {
                // Preview tab: the WebView highlights matches itself and reports counts through
                // FindResultListener 1.
                WebView preview = page.webView;
                if (preview != null) {
                    preview.setFindListener(new FindResultListener(1, page));
                    page.webView.findAllAsync(query);
                }
            }
            return;
        }
        SearchCursor cursor = page.searchCursor;
        if (cursor != null) {
            cursor.reset();
        }
        page.hideSearchPanel();
    }

    /**
     * Returns "" for null. "&" is replaced first so the entities made by the later replacements
     * are not escaped twice; for example, <a href="x"> becomes &lt;a href=&quot;x&quot;&gt;.
     */
    public static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Called when loaded content arrives. It stores the text and type, updates the highlighted
     * source, fills the editor if it still shows the loading placeholder, and re-applies the
     * current tab so the preview is rebuilt.
     */
    public final void setSourceContent(int type, String text) {
        sourceText = text;
        fileType = type;
        Language language;
        // ExtensionMapper turns the type code into an ordinal that picks the highlight language;
        // ordinals not listed here fall back to AUTO.
        switch (ExtensionMapper.ordinal(type)) {
            case 0:
            case 1:
                language = Language.HTML;
                break;
            case 3:
                language = Language.CSS;
                break;
            case 4:
                language = Language.JAVASCRIPT;
                break;
            case 5:
                language = Language.JSON;
                break;
            case 6:
            case 8:
                language = Language.XML;
                break;
            case 7:
                language = Language.MARKDOWN;
                break;
            case 10:
                language = Language.YAML;
                break;
            default:
                language = Language.AUTO;
                break;
        }
        if (codeView != null) {
            // uiMode masked with 0x30 (UI_MODE_NIGHT_MASK) equals 32 (UI_MODE_NIGHT_YES) in night
            // mode, which picks the dark theme.
            highlightCode(text, language,
                    (getResources().getConfiguration().uiMode & 0x30) == 32 ? Theme.ATELIER_FOREST_DARK
                    : Theme.ATELIER_FOREST_LIGHT);
            View container = codeContainer;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
        CodeEditor editor = codeEditor;
        CharSequence editorText;
        // The editor is filled only while it still holds exactly the placeholder set in
        // onCreateView; the 19-character length check comes before the string compare. Once the
        // user has typed, their text is kept and editorHasContent becomes true, so getEditorText
        // reads the editor.
        if (editor != null && (editorText = editor.getText()).length() == 19 && "<!-- Loading... -->".contentEquals(editorText)) {
            if (getContext() != null) {
                FileOpenUtils.applySyntaxHighlight(getContext(), codeEditor, type, text == null ? 0 : text.length());
            }
            CodeEditor wrapEditor = codeEditor;
            Context context = getContext();
            // Word wrap defaults to on when no preference exists or there is no context. The
            // returned flag asks selectTab to show a notice the next time the editor tab opens.
            wordWrapNoticePending = DocumentUtils.updateWordwrap(wrapEditor,
                    context != null
                    && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("editor_word_wrap", true),
                    text);
            codeEditor.setText(text);
            // After a fresh fill, getEditorText returns sourceText until editorHasContent becomes
            // true.
            editorHasContent = false;
        } else if (codeEditor != null) {
            editorHasContent = true;
        }
        // The symbol bar is rebuilt for the new type; onCreateView first built it for type 1.
        WordConverterHelper.populateSymbolBar(symbolBar, type, new HtmlViewPageCallback(this, 4));
        // Time since loadStartTime, which onCreateView set just before loading started; the stats
        // thread gets it with the text and type.
        long elapsed = System.currentTimeMillis() - loadStartTime;
        Context statsContext = getContext();
        if (statsContext != null) {
            new Thread(new PageStatsTask(this, text, elapsed, type, statsContext)).start();
        }
        // Re-selecting the current tab rebuilds its content from the new text, for example the
        // preview on tab 2.
        if (tabLayout != null) {
            selectTab(currentTab);
        }
        BaseBundle args = getArguments();
        String highlight = "";
        if (args != null) {
            highlight = args.getString("highlight_text", "");
        }
        // A "highlight_text" argument is passed to HtmlViewTask, posted 500 ms later on the
        // CodeView.
        if (!highlight.isEmpty()) {
            View sourceView = codeView;
            if (sourceView != null) {
                sourceView.postDelayed(new HtmlViewTask(this, highlight, 0), 500L);
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the options menu. The search field is limited to 1000 characters, matching
        // startSourceTask's limit on content length.
        inflater.inflate(2131689475, menu);
        SearchView actionView = (SearchView) (searchItem = menu.findItem(2131361890)).getActionView();
        searchView = actionView;
        if (actionView != null) {
            TextView queryText = (EditText) actionView.findViewById(2131362626);
            if (queryText != null) {
                queryText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
            }
        }
        MenuItem item = searchItem;
        // The zoom icon is tinted only when the search item has an icon too.
        if (item != null && item.getIcon() != null) {
            Drawable icon = searchItem.getIcon();
            icon.setTint(getResources().getColor(2131099721));
            searchItem.setIcon(icon);
            MenuItem zoomItem = menu.findItem(2131361868);
            if (zoomItem != null && zoomItem.getIcon() != null) {
                Drawable zoomIcon = zoomItem.getIcon();
                zoomIcon.setTint(getResources().getColor(2131099721));
                zoomItem.setIcon(zoomIcon);
            }
        }
        SearchView view = searchView;
        if (view != null) {
            view.setQueryHint(getString(2132017374));
            // SearchListener receives query changes and ActionExpandListener the expand and
            // collapse events; both are set only when the action view exists.
            searchView.setOnQueryTextListener(new SearchListener(this));
            searchItem.setOnActionExpandListener(new ActionExpandListener(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built only on the first call and kept in rootLayout. Later calls reuse it
        // and only reclaim activeInstance, the pager swipe lock, the toolbar and the hidden bars.
        if (rootLayout == null) {
            activeInstance = this;
            setHasOptionsMenu(true);
            View view = inflater.inflate(2131558496, container, false);
            rootLayout = view;
            // The layout's bottom padding from the XML, captured before any inset is applied, is
            // PaddingInsetsListener's starting value.
            int paddingBottom = view.getPaddingBottom();
            PaddingInsetsListener insetsListener = new PaddingInsetsListener(paddingBottom, this);
            /* left out: androidx ViewCompat internals, replaced by ViewCompat.setOnApplyWindowInsetsListener and requestApplyInsets
            WeakHashMap registry = ViewCompatUtil.registry;
            ViewCompatStore.setOnApplyWindowInsetsListener(view, insetsListener);
            ViewCompatHelper.requestApplyInsets(view);
            */
            ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
            ViewCompat.requestApplyInsets(view);
            ((ViewPager2) requireActivity().findViewById(2131362302)).setUserInputEnabled(false);
            // RenderSafeWebView hosts the preview; the CodeView below gets PageWebViewClient mode
            // 2.
            webView = (RenderSafeWebView) rootLayout.findViewById(2131362816);
            CodeView sourceView = (CodeView) rootLayout.findViewById(2131362043);
            codeView = sourceView;
            if (sourceView != null) {
                sourceView.setWebViewClient(new PageWebViewClient(this, 2));
            }
            codeEditor = (CodeEditor) rootLayout.findViewById(2131362042);
            codeContainer = rootLayout.findViewById(2131362044);
            previewContainer = rootLayout.findViewById(2131361955);
            adView = (AdView) rootLayout.findViewById(2131362218);
            // Subscribers never see the banner; it is hidden here and again before an ad would be
            // loaded.
            if (BillingManager.isSubscribed(getContext())) {
                adView.setVisibility(View.GONE);
            }
            searchPanel = rootLayout.findViewById(2131362624);
            searchUpButton = (ImageButton) rootLayout.findViewById(2131361986);
            searchDownButton = (ImageButton) rootLayout.findViewById(2131361985);
            View upButton = searchUpButton;
            if (upButton != null) {
                upButton.setOnClickListener(new PageClickListener(this, 1));
            }
            View downButton = searchDownButton;
            if (downButton != null) {
                downButton.setOnClickListener(new PageClickListener(this, 2));
            }
            // The editor starts with the placeholder text, highlighted as type 1, until
            // setSourceContent replaces it. Two change listeners (modes 0 and 1) watch its
            // content.
            CodeEditor editor = codeEditor;
            float textSize = 14.0F;
            if (editor != null) {
                Context context = requireContext();
                boolean wordWrap = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("editor_word_wrap", true);
                DocumentUtils.configureEditor(codeEditor, wordWrap);
                codeEditor.setTextSize(14.0F);
                codeEditor.setOnFocusChangeListener(new FocusChangeListener(4, this));
                CodeEditor changeEditor = codeEditor;
                EditorChangeListener changeListener = new EditorChangeListener(this, 0);
                if (changeEditor != null) {
                    changeEditor.subscribeEvent(ContentChangeEvent.class, changeListener);
                }
                codeEditor.subscribeEvent(ContentChangeEvent.class, new EditorChangeListener(this, 1));
                // setSourceContent and getEditorText compare against this exact string to tell the
                // placeholder apart from real content.
                codeEditor.setText("<!-- Loading... -->");
                Context hostContext = getContext();
                CodeEditor loadingEditor = codeEditor;
                // The length is taken defensively; any failure while reading the text counts as 0.
                int length;
                if (loadingEditor != null) {
                    try {
                        if (loadingEditor.getText() != null) {
                            length = loadingEditor.getText().length();
                        } else {
                            length = 0;
                        }
                    } catch (Exception e) {
                        length = 0;
                    }
                } else {
                    length = 0;
                }
                FileOpenUtils.applySyntaxHighlight(hostContext, loadingEditor, 1, length);
            }
            symbolBar = (LinearLayout) rootLayout.findViewById(2131362136);
            symbolBarScroll = (HorizontalScrollView) rootLayout.findViewById(2131362135);
            WordConverterHelper.populateSymbolBar(symbolBar, 1, new HtmlViewPageCallback(this, 4));
            infoBar = rootLayout.findViewById(2131362665);
            infoText = (TextView) rootLayout.findViewById(2131362695);
            sourceActions = (MaterialCardView) rootLayout.findViewById(2131362221);
            previewActions = (MaterialCardView) rootLayout.findViewById(2131362219);
            inspectorHint = (TextView) rootLayout.findViewById(2131362240);
            View sourceCard = sourceActions;
            if (sourceCard != null) {
                View firstButton = sourceCard.findViewById(2131361993);
                if (firstButton != null) {
                    firstButton.setOnClickListener(new PageClickListener(this, 4));
                }
                View secondButton = sourceActions.findViewById(2131362001);
                if (secondButton != null) {
                    secondButton.setOnClickListener(new PageClickListener(this, 5));
                }
                View thirdButton = sourceActions.findViewById(2131361999);
                if (thirdButton != null) {
                    thirdButton.setOnClickListener(new PageClickListener(this, 6));
                }
                View websiteButton = sourceActions.findViewById(2131361997);
                if (websiteButton != null) {
                    // The website buttons on both cards are shown only when a "website" argument
                    // exists.
                    websiteButton.setVisibility(hasWebsite() ? 0 : 8);
                    websiteButton.setOnClickListener(new PageClickListener(this, 7));
                }
                View lastButton = sourceActions.findViewById(2131361996);
                if (lastButton != null) {
                    lastButton.setOnClickListener(new PageClickListener(this, 8));
                }
            }
            View previewCard = previewActions;
            if (previewCard != null) {
                View inspectorButton = previewCard.findViewById(2131361975);
                if (inspectorButton != null) {
                    updateInspectorButton(inspectorButton);
                    inspectorButton.setOnClickListener(new ActionClickListener(6, this, inspectorButton));
                }
                View secondButton = previewActions.findViewById(2131361978);
                if (secondButton != null) {
                    secondButton.setOnClickListener(new PageClickListener(this, 9));
                }
                View thirdButton = previewActions.findViewById(2131361979);
                if (thirdButton != null) {
                    thirdButton.setOnClickListener(new PageClickListener(this, 10));
                }
                View websiteButton = previewActions.findViewById(2131361977);
                if (websiteButton != null) {
                    websiteButton.setVisibility(hasWebsite() ? 0 : 8);
                    websiteButton.setOnClickListener(new PageClickListener(this, 11));
                }
            }
            // Applies the margins and label visibility for the current orientation now;
            // onConfigurationChanged repeats this after rotation.
            applyOrientation(getResources().getConfiguration());
            TabLayout tabs = (TabLayout) rootLayout.findViewById(2131362710);
            tabLayout = tabs;
            if (tabs != null) {
                // Any existing tabs are removed first so a new view never shows duplicates. Adding
                // source, editor, preview in this order makes each tab's position equal the
                // currentTab value it stands for.
                tabs.removeAllTabs();
                TabLayout.Tab sourceTab = tabLayout.newTab();
                sourceTab.setText(2132018026);
                sourceTab.setIcon(2131230922);
                TabLayout.Tab editorTab = tabLayout.newTab();
                editorTab.setText(2132017739);
                editorTab.setIcon(2131230935);
                TabLayout.Tab previewTab = tabLayout.newTab();
                previewTab.setText(2132017287);
                previewTab.setIcon(2131231017);
                tabLayout.addTab(sourceTab);
                tabLayout.addTab(editorTab);
                tabLayout.addTab(previewTab);
                TabLayout listenerTabs = tabLayout;
                ResultCallback tabListener = new ResultCallback(0, this);
                /* left out: material TabLayout internals, replaced by addOnTabSelectedListener
                ArrayList selectedListeners = listenerTabs.f0;
                if (!selectedListeners.contains(tabListener)) {
                    selectedListeners.add(tabListener);
                }
                */
                listenerTabs.addOnTabSelectedListener(tabListener);
            }
            setupWebView();
            if (adView != null) {
                if (BillingManager.isSubscribed(getContext())) {
                    adView.setVisibility(View.GONE);
                } else {
                    /* left out: the ad request in its R8 form, replaced by AdView.loadAd(new AdRequest.Builder().build())
                    ViewAdapter requestBuilder = new ViewAdapter(3);
                    AdListenerAdapter request = new AdListenerAdapter(requestBuilder);
                    adView.b(request);
                    */
                    adView.loadAd(new AdRequest.Builder().build());
                    adView.setOnClickListener(new PageClickListener(this, 12));
                    updateAdVisibility(currentTab);
                }
            }
            hideSearchPanel();
            // The zoom starts at 14, the base size. A saved "default_zoom_level" is clamped by
            // ZoomLevel.clampZoom; an unparsable value leaves 14.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            ZoomLevel zoom = new ZoomLevel();
            zoom.defaultSize = 14.0F;
            zoom.prefs = preferences;
            if (preferences != null) {
                String value = preferences.getString("default_zoom_level", String.valueOf(14.0F));
                try {
                    textSize = zoom.defaultSize = ZoomLevel.clampZoom(Float.parseFloat(value));
                } catch (NumberFormatException e) {
                }
            }
            zoom.zoom = textSize;
            zoomController = zoom;
            zoom.host = new SearchListener(this);
            // The size is applied to all three views at once; applyTextSize converts it to a
            // WebView percentage.
            applyTextSize(textSize);
            Context scaleContext = getContext();
            ZoomScaleListener scaleListener = new ZoomScaleListener(0, this);
            // One shared detector handles pinches on both the CodeView and the editor. The
            // editor's built-in scaling is turned off so only ScaleTouchListener reacts.
            scaleDetector = new ScaleGestureDetector(scaleContext, scaleListener);
            View touchView = codeView;
            if (touchView != null) {
                touchView.setOnTouchListener(new ScaleTouchListener(this, 1));
            }
            CodeEditor scaleEditor = codeEditor;
            if (scaleEditor != null) {
                scaleEditor.setScalable(false);
                codeEditor.setOnTouchListener(new ScaleTouchListener(this, 0));
            }
            searchCountText = (TextView) rootLayout.findViewById(2131362623);
            // The cursor starts reset, and its changes are reported to a SearchListener on this
            // page.
            SearchCursor cursor = new SearchCursor(4);
            cursor.reset();
            searchCursor = cursor;
            cursor.listener = new SearchListener(this);
            MaterialToolbar toolbar = (MaterialToolbar) rootLayout.findViewById(2131362220);
            // The page's toolbar becomes the action bar and the activity's own toolbar is hidden;
            // restoreActivityChrome reverses both.
            if (toolbar != null) {
                ((MainActivity) getActivity()).setSupportActionBar(toolbar);
                hideActivityToolbar();
                toolbar.setNavigationIcon(2131230902);
                toolbar.setNavigationIconTint(getResources().getColor(2131099721));
                toolbar.setNavigationContentDescription(2132017153);
                toolbar.setNavigationOnClickListener(new PageClickListener(this, 0));
            }
            Activity activity = getActivity();
            if (activity != null) {
                // The activity's bottom bar and banner are hidden while the page is open;
                // restoreActivityChrome shows them again.
                View bottomBar = activity.findViewById(2131361942);
                View banner = activity.findViewById(2131361941);
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.GONE);
                }
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }
            // The interstitial is only loaded for free users.
            if (!BillingManager.isSubscribed(getContext())) {
            /* left out: the ad request and interstitial load in their R8 form, replaced by AdRequest.Builder and InterstitialAd.load
            ViewAdapter interstitialBuilder = new ViewAdapter(3);
            interstitialRequest = new AdListenerAdapter(interstitialBuilder);
            InterstitialLoader.load(getHostActivity(), "ca-app-pub-0000000000000000/0000000000", interstitialRequest, new InterstitialLoadCallback(this));
            */
            interstitialRequest = new AdRequest.Builder().build();
            InterstitialAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000", interstitialRequest, new InterstitialLoadCallback(this));
            }
            // Start time for the statistics that setSourceContent reports.
            loadStartTime = System.currentTimeMillis();
            BaseBundle args = getArguments();
            // Pasted HTML arrives inline under "raw_html" or, when written to disk, as a file path
            // under "raw_html_file". It skips the loaders and goes straight to the editor tab.
            if (args != null && (args.containsKey("raw_html") || args.containsKey("raw_html_file"))) {
                importProgress = null;
                originalUri = null;
                warningShown = false;
                Snackbar warning = warningSnackbar;
                if (warning != null) {
                    warning.dismiss();
                    warningSnackbar = null;
                }
                String rawHtml = "";
                if (args.containsKey("raw_html")) {
                    rawHtml = args.getString("raw_html");
                } else {
                    String spillPath = args.getString("raw_html_file");
                    if (spillPath != null) {
                        File file = new File(spillPath);
                        if (file.isFile()) {
                            // Capacity is the file length plus 16, capped at Integer.MAX_VALUE so
                            // the int cast cannot overflow; a 3 GB file gets 2147483647.
                            int capacity = (int) Math.min(file.length() + 16L, 2147483647L);
                            StringBuilder builder = new StringBuilder(capacity);
                            try {
                                FileInputStream stream = new FileInputStream(file);
                                Charset charset = StandardCharsets.UTF_8;
                                InputStreamReader reader = new InputStreamReader(stream, charset);
                                try (BufferedReader lineReader = new BufferedReader(reader)) {
                                    while (true) {
                                        String line = lineReader.readLine();
                                        if (line == null) {
                                            break;
                                        }
                                        // readLine drops line endings, so each line gets a '\n'
                                        // back. CRLF input becomes LF, and the result always ends
                                        // with a newline.
                                        builder.append(line);
                                        builder.append('\n');
                                    }
                                }
                                rawHtml = builder.toString();
                            } catch (Exception e) {
                                // On a read failure rawHtml stays "" and the editor is loaded
                                // empty.
                                Log.w("HtmlViewPage", "Could not read spilled paste: " + e.getMessage());
                            }
                        }
                    }
                }
                setSourceContent(1, rawHtml);
                selectTab(1);
            } else {
                if (args != null) {
                    website = args.getString("website");
                    fromFile = args.getString("from_file");
                }
                String from;
                if (args != null) {
                    from = args.getString("from");
                } else {
                    from = null;
                }
                // Pages opened from the browser always start on the source tab. Websites start on
                // the "default_view_tab" preference, which defaults to "0".
                if ("browser".equals(from)) {
                    currentTab = 0;
                } else if (website != null) {
                    Context tabContext = requireContext();
                    currentTab = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(tabContext)
                            .getString("default_view_tab", "0"));
                }
                if (website != null) {
                    importProgress = null;
                    originalUri = null;
                    warningShown = false;
                    Snackbar warning = warningSnackbar;
                    if (warning != null) {
                        warning.dismiss();
                        warningSnackbar = null;
                    }
                    // If the site needs the local network permission, the URL waits in pendingUrl
                    // and loading continues from the permission callback. Otherwise HtmlPageLoader
                    // fetches it at once.
                    if (WordConverterHelper.needsLocalNetworkPermission(getContext(), website)) {
                        pendingUrl = website;
                        permissionLauncher.launch("android.permission.ACCESS_LOCAL_NETWORK");
                    } else {
                        new HtmlPageLoader(getActivity(), rootLayout).execute(new String[]{website});
                    }
                    if (getActivity() instanceof MainActivity) {
                        ActionBar navigation = ((MainActivity) getActivity()).getSupportActionBar();
                        if (navigation != null) {
                            navigation.setTitle(website);
                        }
                    }
                } else {
                    String file = fromFile;
                    if (file != null) {
                        Uri uri = Uri.parse(file);
                        String typeName;
                        if (args != null) {
                            typeName = args.getString("file_type");
                        } else {
                            typeName = null;
                        }
                        // 16 stands for an unrecognised type. A "file_type" name is converted
                        // first; a name CommonHelpers rejects with IllegalArgumentException leaves
                        // 16, and the type is then detected from the URI.
                        fileType = 16;
                        if (typeName != null) {
                            try {
                                fileType = CommonHelpers.fileTypeOrdinal(typeName);
                            } catch (IllegalArgumentException e) {
                            }
                        }
                        if (fileType == 16) {
                            fileType = WordConverterHelper.getFormatForUri(getContext(), uri);
                        }
                        previewUrl = null;
                        message = null;
                        loadRemoteContent = false;
                        untrusted = args != null && args.getBoolean("untrusted", false);
                        int type = fileType;
                        // Types 2 and 3 open on the preview tab unless the page came from the
                        // browser.
                        if ((type == 2 || type == 3) && !"browser".equals(from)) {
                            currentTab = 2;
                        }
                        // Untrusted files of type 1 or 9 are forced to the source tab, even after
                        // the rule above.
                        if (untrusted) {
                            int untrustedType = fileType;
                            if (untrustedType == 1 || untrustedType == 9) {
                                currentTab = 0;
                            }
                        }
                        View root = rootLayout;
                        View untrustedBanner;
                        if (root != null) {
                            untrustedBanner = root.findViewById(2131362786);
                        } else {
                            untrustedBanner = null;
                        }
                        if (untrustedBanner != null) {
                            untrustedBanner.setVisibility(untrusted ? 0 : 8);
                        }
                        String original;
                        if (args != null) {
                            original = args.getString("original_uri");
                        } else {
                            original = null;
                        }
                        // The original URI is used when given, so relative resources resolve
                        // against it instead of the URI that was opened.
                        originalUri = original == null ? fromFile : original;
                        ImportProgress progress;
                        if (untrusted) {
                            progress = null;
                        } else {
                            Context progressContext = requireContext();
                            Uri baseUri = Uri.parse(originalUri);
                            progress = new ImportProgress();
                            ArrayList<String> allowedPaths = new ArrayList<>();
                            progress.allowedPaths = allowedPaths;
                            progress.requestCount = new AtomicInteger();
                            progress.completedCount = new AtomicInteger();
                            progress.cache = new ConcurrentHashMap<>();
                            progress.context = progressContext.getApplicationContext();
                            progress.baseUri = baseUri;
                            File cacheDir = progressContext.getCacheDir();
                            // Both the absolute and the canonical cache path are allowed, so a
                            // path through a symbolic link still matches; the canonical one is
                            // added only when it differs.
                            allowedPaths.add(cacheDir.getAbsolutePath());
                            try {
                                String canonicalPath = cacheDir.getCanonicalPath();
                                if (!allowedPaths.contains(canonicalPath)) {
                                    allowedPaths.add(canonicalPath);
                                }
                            } catch (Exception e) {
                            }
                        }
                        importProgress = progress;
                        warningShown = false;
                        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
                        ImportProgress taskProgress = importProgress;
                        // The loader is told the type found above and whether the file is
                        // untrusted.
                        SourcePreviewLoader task = new SourcePreviewLoader(hostActivity, taskProgress);
                        task.forcedMode = fileType;
                        task.untrusted = untrusted;
                        task.execute(new String[]{fromFile});
                        // The name is cleared before the "source-name" thread starts, so
                        // getSourceName uses the URI fallback until a name is set.
                        sourceName = null;
                        Context applicationContext = requireContext().getApplicationContext();
                        ClipboardCopyTask nameTask = new ClipboardCopyTask(this, applicationContext, uri, 8);
                        new Thread(nameTask, "source-name").start();
                    }
                }
            }
            rootLayout.setOnTouchListener(new ParentTouchListener());
        } else {
            // The kept view is returned again; the page only takes back ownership of the activity
            // chrome.
            activeInstance = this;
            ((ViewPager2) requireActivity().findViewById(2131362302)).setUserInputEnabled(false);
            // The page's own toolbar is the action bar again while its view is back.
            MaterialToolbar ownToolbar = (MaterialToolbar) rootLayout.findViewById(2131362220);
            if (ownToolbar != null) {
                ((MainActivity) getActivity()).setSupportActionBar(ownToolbar);
                hideActivityToolbar();
            }
            Activity activity = getActivity();
            if (activity != null) {
                View bottomBar = activity.findViewById(2131361942);
                View banner = activity.findViewById(2131361941);
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.GONE);
                }
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }
        }
        return rootLayout;
    }

    /**
     * Sets up the preview WebView: scripts, DOM storage and third-party cookies are on, and a
     * render-process-gone listener (callback 5) is attached. The "mobile_site" preference picks a
     * mobile or desktop user agent.
     */
    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setOnRenderProcessGoneListener(new HtmlViewPageCallback(this, 5));
        String userAgent = (mobileSite = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("mobile_site", false))
                ? "Mozilla/5.0 (Linux; Android 12; Mobile; rv:120.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                : "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setBlockNetworkImage(false);
        progressIndicator = (LinearProgressIndicator) rootLayout.findViewById(2131362545);
        webView.setWebChromeClient(new WebViewChromeClient(0, this));
        PageWebViewClient2 client = pageClient = new PageWebViewClient2(this);
        webView.setWebViewClient(client);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        webView.setOnLongClickListener(new LongClickListener(2, activity, webView));
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A mobile layout is wanted in mobile mode, so the wide viewport and overview mode are
        // turned off there.
        webView.getSettings().setUseWideViewPort(!mobileSite);
        webView.getSettings().setLoadWithOverviewMode(!mobileSite);
        ZoomLevel zoom = zoomController;
        if (zoom != null) {
            // WebView text zoom is a percentage of the base size 14: a zoom of 21 gives 150, and
            // 14 gives 100.
            int round = Math.round(zoom.zoom / 14.0F * 100.0F);
            webView.getSettings().setTextZoom(round);
        }
        // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTPS pages may load HTTP
        // subresources.
        webView.getSettings().setMixedContentMode(0);
        ElementInspector elementInspector = inspector = new ElementInspector(webView, requireActivity());
        // Page scripts reach the inspector as window.AndroidInspector; its events go to a
        // SearchListener on this page.
        webView.addJavascriptInterface(elementInspector, "AndroidInspector");
        inspector.listener = new SearchListener(this);
    }

    @Override
    public final void onDestroy() {
        // Ownership is released only if no newer page has claimed it.
        if (activeInstance == this) {
            activeInstance = null;
        }
        AdView banner = adView;
        if (banner != null) {
            banner.destroy();
        }
        ExecutorService service = executor;
        if (service != null) {
            // shutdownNow interrupts any running highlight or large-preview task; a later call
            // makes a fresh executor.
            service.shutdownNow();
            executor = null;
        }
        if (getContext() != null) {
            // Deletes this instance's preview cache file; it needs a context for the cache
            // directory.
            getPreviewFile().delete();
        }
        if (activeInstance == null) {
            // Chrome is restored only when no other page is active.
            restoreActivityChrome();
        }
        super.onDestroy();
    }

    /**
     * Lists the actions for an email attachment. "Open" is offered only when the type can be found
     * from the file name or, failing that, from the MIME type. The two other options are always
     * offered. A missing file gives a message instead.
     */
    public final void showAttachmentOptions(Attachment attachment) {
        File file = attachment.file;
        String name = attachment.fileName;
        if (file != null && file.isFile()) {
            int type = WordConverterHelper.getFormatForFileName(name);
            if (type == 16) {
                type = WordConverterHelper.getFormatForMimeType(attachment.mimeType);
            }
            boolean viewable = type != 16;
            ArrayList<String> labels = new ArrayList<>();
            // Actions are kept in the same order as labels; DialogChoiceListener runs the action
            // at the tapped position.
            ArrayList actions = new ArrayList<>();
            if (viewable) {
                labels.add(getString(2132017310));
                actions.add(new DeferredAction(this, attachment, type, 4));
            }
            labels.add(getString(2132017315));
            actions.add(new ExportRunnable(this, attachment, 0));
            labels.add(getString(2132017312));
            actions.add(new ExportRunnable(this, attachment, 1));
            /* left out: AlertDialog builder internals (AlertController params), replaced by MaterialAlertDialogBuilder.setTitle and setItems
            BlockLayout builder = new BlockLayout(requireHostContext());
            AlertDialogParams params = (AlertDialogParams) builder.params;
            params.title = name;
            */
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
            builder.setTitle(name);
            CharSequence[] items = (CharSequence[]) labels.toArray(new String[0]);
            DialogChoiceListener choiceListener = new DialogChoiceListener(0, actions);
            /* left out: builder internals (see above)
            params.items = items;
            params.onClickListener = choiceListener;
            */
            builder.setItems(items, choiceListener);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
            return;
        }
        DocumentUtils.showMessage(getView(), 2132017316, -1);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending task, dismisses every snackbar and popup this page shows and stops
        // the inspector, all of which belong to the destroyed view.
        cancelPendingTask();
        hideOverlays = false;
        Snackbar warning = warningSnackbar;
        if (warning != null) {
            warning.dismiss();
            warningSnackbar = null;
        }
        Snackbar prompt = promptSnackbar;
        if (prompt != null) {
            prompt.dismiss();
            promptSnackbar = null;
        }
        PopupWindow popup = zoomPopup;
        if (popup != null) {
            popup.dismiss();
            zoomPopup = null;
        }
        ElementInspector elementInspector = inspector;
        if (elementInspector != null && elementInspector.active) {
            elementInspector.deactivate();
        }
        HtmlViewPage page = activeInstance;
        // If another page is active now, the pager and chrome stay as that page set them.
        if (page != null && page != this) {
            return;
        }
        ((ViewPager2) requireActivity().findViewById(2131362302)).setUserInputEnabled(true);
        restoreActivityChrome();
    }

    /**
     * Renders the parsed message in the background. Night mode and the remote-content flag are
     * read here on the main thread and passed in with a new generation number.
     */
    public final void renderEmailPreview(ParsedMessage parsed) {
        Context context = getContext();
        if (context != null && parsed != null) {
            boolean darkMode = (getResources().getConfiguration().uiMode & 0x30) == 32;
            boolean remote = loadRemoteContent;
            int generation = ++emailPreviewGeneration;
            // All email previews use this one fixed name in the cache directory.
            File file = new File(context.getCacheDir(), "view_email_preview.html");
            new Thread(new EmailPreviewRunnable(this, file, generation, parsed, darkMode, remote)).start();
        }
    }

    /**
     * The action cards are hidden while the search panel shows. hideSearchPanel brings them back
     * under the same tab and content rules as selectTab.
     */
    public final void showSearchPanel() {
        View panel = searchPanel;
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
        View sourceCard = sourceActions;
        if (sourceCard != null) {
            sourceCard.setVisibility(View.GONE);
        }
        View previewCard = previewActions;
        if (previewCard != null) {
            previewCard.setVisibility(View.GONE);
        }
    }

    /** Hides MainActivity's own toolbar while the page's toolbar is the action bar: one bar at a time. */
    public final void hideActivityToolbar() {
        // Looks up the activity's own toolbar by id; nothing happens if the layout has none.
        View mainToolbar = requireActivity().findViewById(R.id.toolbar);
        if (mainToolbar != null) {
            mainToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes what onCreateView did to the activity: its toolbar becomes the action bar again and
     * the bottom bar shows.
     */
    public final void restoreActivityChrome() {
        Activity activity = getActivity();
        if (activity != null) {
            // MainActivity's toolbar shows and is the action bar again.
            MaterialToolbar mainToolbar = (MaterialToolbar) activity.findViewById(R.id.toolbar);
            if (mainToolbar != null && activity instanceof MainActivity) {
                mainToolbar.setVisibility(View.VISIBLE);
                ((MainActivity) activity).setSupportActionBar(mainToolbar);
            }
            // The banner is not simply shown: MainActivity decides it for its current pager page,
            // and any other activity shows it unless the user is subscribed.
            View bottomBar = activity.findViewById(2131361942);
            View banner = (AdView) activity.findViewById(2131361941);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            if (banner != null) {
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    ViewPager2 pager = mainActivity.viewPager;
                    mainActivity.updateBottomAd(pager != null ? pager.getCurrentItem() : 0);
                    return;
                }
                banner.setVisibility(BillingManager.isSubscribed(activity) ? 8 : 0);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The zoom item opens a popup with zoom buttons and page options. It is anchored to the
        // toolbar's menu item, or to the page toolbar when that item is not in the activity's view
        // tree.
        if (item.getItemId() == 2131361868) {
            View anchor = getActivity().findViewById(2131361868);
            if (anchor == null) {
                View toolbar = (MaterialToolbar) rootLayout.findViewById(2131362220);
                if (toolbar != null) {
                    anchor = toolbar;
                }
            }
            View content = LayoutInflater.from(getContext()).inflate(2131558444, null);
            // -2 is WRAP_CONTENT for both sides, and a focusable popup is dismissed by a touch
            // outside it.
            PopupWindow window = new PopupWindow(content, -2, -2, true);
            window.setElevation(16.0F);
            zoomPopup = window;
            View increaseButton = (ImageButton) content.findViewById(2131362010);
            View decreaseButton = (ImageButton) content.findViewById(2131362009);
            View resetButton = (ImageButton) content.findViewById(2131362011);
            TextView zoomLabel = (TextView) content.findViewById(2131362736);
            ZoomLevel zoom = zoomController;
            if (zoom != null && zoomLabel != null) {
                // Shows the zoom as a percentage of 14, for example "150%" for 21.
                zoomLabel.setText(Math.round(zoom.zoom / 14.0F * 100.0F) + "%");
            }
            // The increase (1) and decrease (0) buttons share this label updater so the percentage
            // follows each step; reset uses its own listener (0).
            ZoomLabelClickListener labelUpdater = new ZoomLabelClickListener(this, zoomLabel, 1);
            if (increaseButton != null) {
                increaseButton.setOnClickListener(new ZoomStepClickListener(this, labelUpdater, 1));
            }
            if (decreaseButton != null) {
                decreaseButton.setOnClickListener(new ZoomStepClickListener(this, labelUpdater, 0));
            }
            if (resetButton != null) {
                resetButton.setOnClickListener(new ZoomLabelClickListener(this, zoomLabel, 0));
            }
            View editorOption = (TextView) content.findViewById(2131362347);
            View documentOption = (TextView) content.findViewById(2131362350);
            View sourceOption = (TextView) content.findViewById(2131362346);
            View websiteOption = (TextView) content.findViewById(2131362349);
            if (editorOption != null) {
                // Some options depend on the tab: the editor option appears only on tab 1 and the
                // inspector option only on tab 2; the website option is hidden when there is no
                // website argument.
                editorOption.setVisibility(currentTab == 1 ? 0 : 8);
                editorOption.setOnClickListener(new PageMenuListener(this, window, 0));
            }
            if (documentOption != null) {
                documentOption.setOnClickListener(new PageMenuListener(this, window, 1));
            }
            if (sourceOption != null) {
                sourceOption.setOnClickListener(new PageMenuListener(this, window, 2));
            }
            if (websiteOption != null) {
                if (!hasWebsite()) {
                    websiteOption.setVisibility(View.GONE);
                }
                websiteOption.setOnClickListener(new PageMenuListener(this, window, 3));
            }
            TextView inspectorOption = (TextView) content.findViewById(2131362348);
            if (inspectorOption != null) {
                inspectorOption.setVisibility(currentTab == 2 ? 0 : 8);
                ElementInspector elementInspector = inspector;
                if (elementInspector != null && elementInspector.active) {
                    // The label and its tinted 20 dp icon show whether tapping will turn the
                    // inspector off or on.
                    inspectorOption.setText(2132018018);
                } else {
                    inspectorOption.setText(2132017423);
                }
                Drawable drawable = requireContext().getDrawable(2131230922);
                if (drawable != null) {
                    int size = (int) (getResources().getDisplayMetrics().density * 20.0F);
                    drawable.setBounds(0, 0, size, size);
                    drawable.setTint(requireContext().getColor(2131099727));
                    inspectorOption.setCompoundDrawables(drawable, null, null, null);
                    inspectorOption.setCompoundDrawablePadding((int) (getResources().getDisplayMetrics().density * 12.0F));
                }
                inspectorOption.setOnClickListener(new PageMenuListener(this, window, 4));
            }
            // The negative y offset equal to the anchor's height makes the popup open over the
            // anchor instead of below it.
            window.showAsDropDown(anchor, 0, -anchor.getHeight());
            return true;
        }
        return false;
    }

    /**
     * Passes the website address, or else the current content, to HtmlViewTask mode 3 on a new
     * thread. Content longer than 1000 characters is refused with a message, and empty input does
     * nothing.
     */
    public final void startSourceTask() {
        String source = website;
        if (source == null || source.isEmpty()) {
            source = getCurrentContent();
            if (source != null && source.length() > 1000) {
                DocumentUtils.showMessage(rootLayout, 2132018040, -1);
                return;
            }
        }
        if (source != null && !source.isEmpty()) {
            new Thread(new HtmlViewTask(this, source, 3)).start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Returns the looked-up name when set. Otherwise it returns the file URI's last path segment
     * if that has a dot, for example "page.html" from ".../docs/page.html", and "" if not.
     */
    public final String getSourceName() {
        String name = sourceName;
        if (name != null) {
            return name;
        }
        String file = fromFile;
        String lastPathSegment;
        if (file != null) {
            lastPathSegment = Uri.parse(file).getLastPathSegment();
        } else {
            lastPathSegment = null;
        }
        if (lastPathSegment != null && lastPathSegment.contains(".")) {
            return lastPathSegment;
        }
        return "";
    }

    @Override
    public final void onResume() {
        // Checks the subscription again each time the page comes back.
        super.onResume();
        if (getActivity() != null) {
            BillingManager.getInstance(getActivity()).refreshSubscriptionStatus();
        }
        ZoomLevel zoom = zoomController;
        if (zoom != null) {
            SharedPreferences preferences = zoom.prefs;
            if (preferences != null) {
                String value = preferences.getString("default_zoom_level", String.valueOf(14.0F));
                try {
                    float size = ZoomLevel.clampZoom(Float.parseFloat(value));
                    // The zoom is changed only when the default preference has moved by more than
                    // 0.01, so a zoom the user pinched is kept on a normal resume.
                    if (Math.abs(size - zoom.defaultSize) > 0.01F) {
                        zoom.applyZoom(size);
                        zoom.defaultSize = size;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Switches tabs: it collapses and clears the search, shows only the chosen view and rebuilds
     * its content from the current text. The preview tab builds HTML according to fileType. It
     * needs tabLayout, codeContainer, codeEditor and previewContainer from onCreateView.
     */
    public final void selectTab(int tab) {
        MenuItem item = searchItem;
        if (item != null && item.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
        resetSearch();
        hideSearchPanel();
        currentTab = tab;
        TabLayout.Tab tabItem = tabLayout.getTabAt(tab);
        if (tabItem != null) {
            tabItem.select();
        }
        View container = codeContainer;
        container.setVisibility(tab == 0 ? 0 : 8);
        codeEditor.setVisibility(tab == 1 ? 0 : 8);
        previewContainer.setVisibility(tab == 2 ? 0 : 8);
        updateAdVisibility(tab);
        // The source tab is re-highlighted from getEditorText so edits made in the editor show up;
        // it is skipped before any content has loaded.
        if (tab == 0 && codeView != null && !sourceText.isEmpty()) {
            String source = getEditorText();
            Language language;
            switch (ExtensionMapper.ordinal(fileType)) {
                case 0:
                case 1:
                    language = Language.HTML;
                    break;
                case 3:
                    language = Language.CSS;
                    break;
                case 4:
                    language = Language.JAVASCRIPT;
                    break;
                case 5:
                    language = Language.JSON;
                    break;
                case 6:
                case 8:
                    language = Language.XML;
                    break;
                case 7:
                    language = Language.MARKDOWN;
                    break;
                case 10:
                    language = Language.YAML;
                    break;
                default:
                    language = Language.AUTO;
                    break;
            }
            highlightCode(source, language,
                    (getResources().getConfiguration().uiMode & 0x30) == 32 ? Theme.ATELIER_FOREST_DARK
                    : Theme.ATELIER_FOREST_LIGHT);
        }
        if (tab == 2 && codeEditor != null) {
            String html = getEditorText();
            int type = fileType;
            // Type 3: edited text that is neither the loaded text nor the placeholder is sent as
            // UTF-8 bytes to ClipboardCopyTask mode 7 with the "eml_attachments" cache folder.
            // Otherwise the parsed message is rendered again.
            if (type == 3) {
                if (webView != null) {
                    if (html != null && !html.equals(sourceText) && !html.equals("<!-- Loading... -->")) {
                        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
                        File directory = new File(requireContext().getCacheDir(), "eml_attachments");
                        new Thread(new ClipboardCopyTask(this, bytes, directory, 7)).start();
                    } else {
                        ParsedMessage parsed = message;
                        if (parsed != null) {
                            renderEmailPreview(parsed);
                        }
                    }
                }
            } else if (type == 2 && previewUrl != null && webView != null && (html == null || html.equals(sourceText))) {
                previewHtml = null;
                webView.getSettings().setAllowFileAccess(true);
                applySandbox();
                webView.loadUrl(previewUrl);
            } else {
                int kind = fileType;
                switch (ExtensionMapper.ordinal(kind)) {
                    case 0:
                    case 1:
                        {
                            // HTML gets a viewport tag in mobile mode and a forced dark background
                            // in night mode. Neither is added when both are off.
                            boolean mobile = mobileSite;
                            boolean darkMode = (getResources().getConfiguration().uiMode & 0x30) == 32;
                            StringBuilder builder = new StringBuilder();
                            if (mobile) {
                                builder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
                            }
                            if (darkMode) {
                                builder.append("<meta name=\"color-scheme\" content=\"dark light\">\n<style>html,body{background:#121212 !important;color:#E1E3E2 !important;}</style>\n");
                            }
                            String head = builder.toString();
                            if (head.isEmpty()) {
                                break;
                            }
                            // The text goes right after the first "<head>" and the match is
                            // case-sensitive, so "<HEAD>" or "<head lang=...>" leads to prepending
                            // instead. The inserted text has no '$' or '\\', so replaceFirst's
                            // regex replacement adds it unchanged.
                            if (html.contains("<head>")) {
                                html = html.replaceFirst("<head>", "<head>".concat(head));
                                break;
                            }
                            html = head.concat(html);
                            break;
                        }
                    case 3:
                        html = wrapPlainText(html);
                        break;
                    case 4:
                        html = wrapPlainText(html);
                        break;
                    case 5:
                        html = wrapPlainText(html);
                        break;
                    case 6:
                    case 8:
                        // File type 9 reaches this case. Untrusted, it is shown only as a base64
                        // data: image under a Content-Security-Policy that allows data images and
                        // inline style alone, so its markup is never parsed as part of the page.
                        // Trusted, the markup goes straight into the body.
                        if (kind == 9 && untrusted) {
                            Base64.Encoder encoder = Base64.getEncoder();
                            if (html == null) {
                                html = "";
                            }
                            html = CommonHelpers.concatThree("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><meta http-equiv=\"Content-Security-Policy\" content=\"default-src 'none'; img-src data:; style-src 'unsafe-inline'\"></head><body style=\"margin:0;display:flex;justify-content:center;align-items:center;min-height:100vh;background:#f5f5f5;\"><img alt=\"SVG image\" style=\"max-width:100%;max-height:100vh;\" src=\"data:image/svg+xml;base64,",
                                    encoder.encodeToString(html.getBytes(StandardCharsets.UTF_8)), "\"></body></html>");
                            break;
                        }
                        if (kind == 9) {
                            html = CommonHelpers.concatThree("<html><body style=\"margin:0;display:flex;justify-content:center;align-items:center;min-height:100vh;background:#f5f5f5;\">",
                                    html, "</body></html>");
                            break;
                        }
                        html = wrapPlainText(html);
                        break;
                    case 7:
                        try {
                            /* left out: commonmark builder internals, replaced by Parser.builder() and HtmlRenderer.builder() with the tables extension
                            List list = Collections.singletonList(new MarkdownExtension());
                            MarkdownParser parserBuilder = new MarkdownParser();
                            parserBuilder.extensions(list);
                            MarkdownParser parser = new MarkdownParser(parserBuilder);
                            HtmlRenderer rendererBuilder = HtmlRenderer.builder();
                            rendererBuilder.extensions(list);
                            */
                            List list = Collections.singletonList(TablesExtension.create());
                            // Markdown is rendered with the tables extension inside a styled page.
                            // If parsing or rendering throws, the raw text is shown escaped in a
                            // pre.
                            Parser parser = Parser.builder().extensions(list).build();
                            HtmlRenderer renderer = HtmlRenderer.builder().extensions(list).build();
                            html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,sans-serif;line-height:1.6;padding:16px;max-width:800px;margin:0 auto;color:#24292e;}h1,h2,h3,h4,h5,h6{margin-top:24px;margin-bottom:16px;font-weight:600;line-height:1.25;}h1{font-size:2em;border-bottom:1px solid #eaecef;padding-bottom:.3em;}h2{font-size:1.5em;border-bottom:1px solid #eaecef;padding-bottom:.3em;}code{background-color:#f6f8fa;padding:2px 6px;border-radius:3px;font-size:85%;}pre{background-color:#f6f8fa;padding:16px;border-radius:6px;overflow-x:auto;}pre code{background:none;padding:0;}blockquote{border-left:4px solid #dfe2e5;margin:0;padding:0 16px;color:#6a737d;}table{border-collapse:collapse;width:100%;}th,td{border:1px solid #dfe2e5;padding:6px 13px;}th{font-weight:600;background:#f6f8fa;}img{max-width:100%;}a{color:#0366d6;}hr{border:none;border-top:1px solid #eaecef;margin:24px 0;}ul,ol{padding-left:2em;}</style></head><body>"
                                    + renderer.render(parser.parse(html)) + "</body></html>";
                            break;
                        } catch (Exception e) {
                            html = "<html><body><pre>" + escapeHtml(html) + "</pre></body></html>";
                            break;
                        }
                    case 9:
                        {
                            // CSV becomes a table. The first non-blank line is the header row (th
                            // cells) and every later non-blank line a body row; blank lines are
                            // skipped and do not use up the header. Each line is one row.
                            StringBuilder builder = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>body{font-family:sans-serif;margin:8px;}table{border-collapse:collapse;width:100%;font-size:14px;}th,td{border:1px solid #ddd;padding:8px;text-align:left;}th{background-color:#4CAF50;color:white;position:sticky;top:0;}tr:nth-child(even){background-color:#f2f2f2;}tr:hover{background-color:#ddd;}</style></head><body><table>");
                            String[] lines = html.split("\n");
                            boolean header = true;
                            for (String line : lines) {
                                if (!line.trim().isEmpty()) {
                                    builder.append("<tr>");
                                    ArrayList<String> cells = new ArrayList<>();
                                    StringBuilder cell = new StringBuilder();
                                    int length = line.length();
                                    boolean quoted = false;
                                    // Splits the CSV line on commas, honouring quoted fields and doubled quotes.
                                    for (int index = 0; index < length; index++) {
                                        // A quote opens quoted mode anywhere in a field, commas
                                        // inside quotes are kept, and a doubled quote inside gives
                                        // one quote. For example a,"b,c","d""e" gives the cells a,
                                        // b,c and d"e.
                                        char charAt = line.charAt(index);
                                        if (quoted) {
                                            if (charAt == '"') {
                                                int next = index + 1;
                                                if (next < length && line.charAt(next) == '"') {
                                                    cell.append('"');
                                                    index = next;
                                                } else {
                                                    quoted = false;
                                                }
                                            } else {
                                                cell.append(charAt);
                                            }
                                        } else if (charAt == '"') {
                                            quoted = true;
                                        } else if (charAt == ',') {
                                            cells.add(cell.toString());
                                            cell.setLength(0);
                                        } else {
                                            cell.append(charAt);
                                        }
                                    }
                                    // The text after the last comma is always added, so "a," gives
                                    // two cells and an empty line part gives one.
                                    cells.add(cell.toString());
                                    for (String value : cells) {
                                        String tag;
                                        if (header) {
                                            tag = "th";
                                        } else {
                                            tag = "td";
                                        }
                                        builder.append("<");
                                        builder.append(tag);
                                        builder.append(">");
                                        // Cells are trimmed, which also drops a trailing '\r' from
                                        // CRLF files, and then escaped.
                                        builder.append(escapeHtml(value.trim()));
                                        CommonHelpers.appendThree(builder, "</", tag, ">");
                                    }
                                    builder.append("</tr>");
                                    header = false;
                                }
                            }
                            html = builder.append("</table></body></html>").toString();
                            break;
                        }
                    case 10:
                        html = wrapPlainText(html);
                        break;
                    default:
                        html = wrapPlainText(html);
                        break;
                }
                if (webView != null) {
                    // The built HTML is kept so toggleScripts can reload it with scripts on.
                    previewHtml = html;
                    String baseUrl = website;
                    // Local files with an ImportProgress get the cache directory as base URL plus
                    // file access, so relative references resolve to files cached there. Websites
                    // use their own address.
                    if (baseUrl == null && importProgress != null && getContext() != null) {
                        baseUrl = "file://" + requireContext().getCacheDir().getAbsolutePath() + "/";
                        webView.getSettings().setAllowFileAccess(true);
                    }
                    ElementInspector elementInspector = inspector;
                    boolean inspecting = elementInspector != null && elementInspector.active;
                    // Scripts run only for websites or while the inspector is active. The sandbox
                    // applied next for untrusted or type 2 content turns them off again.
                    webView.getSettings().setJavaScriptEnabled(website == null || inspecting);
                    if (untrusted || fileType == 2) {
                        applySandbox();
                    }
                    int generation = ++previewGeneration;
                    // Large local previews are written to a cache file off the main thread.
                    if (website == null && importProgress != null && !untrusted && fileType != 2 && html.length() > 262144) {
                        File file = getPreviewFile();
                        ExecutorService service = executor;
                        if (service == null || service.isShutdown()) {
                            executor = Executors.newSingleThreadExecutor();
                        }
                        executor.execute(new HtmlPageTask(this, file, html, generation, baseUrl));
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                    }
                }
            }
            // Text zoom is applied again after loading.
            ZoomLevel zoom = zoomController;
            if (zoom != null && webView != null) {
                int round = Math.round(zoom.zoom / 14.0F * 100.0F);
                webView.getSettings().setTextZoom(round);
            }
        }
        if (infoBar != null) {
            TextView info = infoText;
            // The info bar follows the tab only once it has text; otherwise it keeps its current
            // visibility.
            if (info != null && info.getText().length() > 0) {
                infoBar.setVisibility(tab == 0 ? 0 : 8);
            }
        }
        View sourceCard = sourceActions;
        if (sourceCard != null) {
            sourceCard.setVisibility(tab == 0 && !sourceText.isEmpty() && !hideOverlays ? 0 : 8);
        }
        View previewCard = previewActions;
        if (previewCard != null) {
            previewCard.setVisibility(tab == 2 && !sourceText.isEmpty() && !hideOverlays ? 0 : 8);
        }
        View hint = inspectorHint;
        if (hint != null) {
            ElementInspector elementInspector;
            int visibility;
            if (tab == 2 && (elementInspector = inspector) != null && elementInspector.active) {
                visibility = 0;
            } else {
                visibility = 8;
            }
            hint.setVisibility(visibility);
        }
        // Shows the word-wrap notice once, on the first visit to the editor tab after a load that
        // set it.
        if (tab == 1 && wordWrapNoticePending) {
            wordWrapNoticePending = false;
            if (isAdded()) {
                View root = rootLayout;
                if (root != null) {
                    DocumentUtils.showMessage(root, 2132017309, 0);
                }
            }
        }
        editorTabActive = tab == 1;
        updateSymbolBar();
        if (getActivity() != null) {
            // Rebuilds the options menu so items that depend on the tab match the new one.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Turns the element inspector on or off. Untrusted content and types 2 and 3 are refused with
     * a message. If the preview was rendered with scripts off, turning it on reloads previewHtml
     * with scripts enabled.
     */
    public final void toggleScripts() {
        ElementInspector elementInspector = inspector;
        if (elementInspector != null) {
            if (!untrusted) {
                int type = fileType;
                if (type != 3 && type != 2) {
                    if (!elementInspector.active) {
                        WebView preview = webView;
                        if (preview != null && previewHtml != null && !preview.getSettings().getJavaScriptEnabled()) {
                            ElementInspector current = inspector;
                            current.active = true;
                            current.activate();
                            InspectorListener listener = current.listener;
                            if (listener != null) {
                                listener.onReady();
                            }
                            // The normal client is restored because applySandbox may have replaced
                            // it with the sandbox client.
                            PageWebViewClient2 client = pageClient;
                            if (client != null) {
                                webView.setWebViewClient(client);
                            }
                            String baseUrl = website;
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.loadDataWithBaseURL(baseUrl, previewHtml, "text/html", "UTF-8", null);
                            return;
                        }
                    }
                    // The preview already runs scripts, or the inspector is on: it is toggled
                    // without reloading.
                    ElementInspector current = inspector;
                    if (current.active) {
                        current.deactivate();
                        return;
                    }
                    current.active = true;
                    current.activate();
                    InspectorListener listener = current.listener;
                    if (listener != null) {
                        listener.onReady();
                    }
                    return;
                }
            }
            DocumentUtils.showMessage(getView(), 2132017424, -1);
        }
    }

    /**
     * The symbol bar shows only on the editor tab, and then only while the keyboard is up or the
     * editor has focus.
     */
    public final void updateSymbolBar() {
        if (symbolBarScroll == null) {
            return;
        }
        boolean visible;
        if (editorTabActive) {
            if (!keyboardShown) {
                View editor = codeEditor;
                visible = editor != null && editor.isFocused();
            } else {
                visible = true;
            }
        } else {
            visible = false;
        }
        symbolBarScroll.setVisibility(visible ? 0 : 8);
    }

    /**
     * The banner hides for subscribers, on the preview tab of a website page, and while
     * hideOverlays is set. The website test reads the arguments, not the website field.
     */
    public final void updateAdVisibility(int tab) {
        if (adView == null) {
            return;
        }
        boolean premium = BillingManager.isSubscribed(getContext());
        if (premium) {
            adView.setVisibility(View.GONE);
            return;
        }
        BaseBundle args = getArguments();
        String site;
        boolean websitePreview;
        if (args != null && (site = args.getString("website")) != null && !site.trim().isEmpty() && tab == 2) {
            websitePreview = true;
        } else {
            websitePreview = false;
        }
        adView.setVisibility(!websitePreview && !hideOverlays ? 0 : 8);
    }

    /**
     * Marks the inspector button as on or off. The color goes to the first ImageView and the first
     * TextView among its direct children, and the label is bold (style 1) only while the inspector
     * is on.
     */
    public final void updateInspectorButton(View view) {
        if (view != null) {
            ImageView icon;
            TextView label;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                icon = null;
                label = null;
                for (int index = 0; index < group.getChildCount(); index++) {
                    View child = group.getChildAt(index);
                    if (child instanceof ImageView && icon == null) {
                        icon = (ImageView) child;
                    } else if (child instanceof TextView && label == null) {
                        label = (TextView) child;
                    }
                }
            } else {
                icon = null;
                label = null;
            }
            ElementInspector elementInspector = inspector;
            boolean enabled = elementInspector != null && elementInspector.active;
            int color;
            if (enabled) {
                color = requireContext().getColor(2131099727);
            } else {
                color = requireContext().getColor(2131099722);
            }
            if (icon != null) {
                icon.setImageTintList(ColorStateList.valueOf(color));
            }
            if (label != null) {
                label.setTextColor(color);
                if (enabled) {
                    label.setTypeface(null, 1);
                    return;
                }
                label.setTypeface(null, 0);
            }
        }
    }

    /**
     * The action bar title is the website when there is one, otherwise the source file's name;
     * with neither, the title is left alone.
     */
    public final void updateLocation() {
        if (getActivity() instanceof MainActivity) {
            ActionBar navigation = ((MainActivity) getActivity()).getSupportActionBar();
            if (navigation != null) {
                String site = website;
                if (site != null) {
                    navigation.setTitle(site);
                    return;
                }
                if (fromFile != null) {
                    navigation.setTitle(getSourceName());
                }
            }
        }
    }

    /**
     * Writes the text as UTF-8 to a document URI opened in "w" mode and reports the result if the
     * page is still attached. saved becomes true only after the writer has closed, so a failure
     * while flushing on close still counts as failed.
     */
    public final void writeTextToUri(Context context, Uri uri, String text) {
        boolean saved = false;
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "w")) {
            if (descriptor != null) {
                try (FileOutputStream stream = new FileOutputStream(descriptor.getFileDescriptor());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8))) {
                    writer.write(text);
                }
                saved = true;
            }
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Log.w("HtmlViewPage", "Failed to save file: " + e.getMessage());
        }
        if (isAdded()) {
            View view = getView();
            if (view != null) {
                DocumentUtils.showMessage(view, saved ? 2132017356 : 2132017345, 0);
            }
        }
    }

    // Locks the preview down for untrusted content: no scripts, no network, only local files.
    public final void applySandbox() {
        WebView preview = webView;
        if (preview == null) {
            return;
        }
        WebSettings settings = preview.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setBlockNetworkLoads(true);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(true);
        // One sandbox client is made and reused for every later sandboxed load.
        if (sandboxClient == null) {
            sandboxClient = new PageWebViewClient(this, 1);
        }
        webView.setWebViewClient(sandboxClient);
    }

    public final void applyTextSize(float size) {
        // Converts a text size into a WebView percentage of 14: 17.5 gives 125. The editor takes
        // the size directly.
        int round = Math.round(size / 14.0F * 100.0F);
        WebView sourceView = codeView;
        if (sourceView != null) {
            sourceView.getSettings().setTextZoom(round);
        }
        CodeEditor editor = codeEditor;
        if (editor != null) {
            editor.setTextSize(size);
        }
        WebView preview = webView;
        if (preview != null) {
            preview.getSettings().setTextZoom(round);
        }
    }

    /**
     * Shows the text in the CodeView and also queues HtmlPageTask with the code, language name,
     * theme path and a new highlight generation. The text is shortened by FileOpenUtils first; a
     * detached page passes a null context.
     */
    public final void highlightCode(String text, Language language, Theme theme) {
        if (codeView == null) {
            return;
        }
        String code;
        if (isAdded()) {
            code = FileOpenUtils.truncateForDisplay(requireContext(), text);
        } else {
            code = FileOpenUtils.truncateForDisplay(null, text);
        }
        codeView.setCode(code).setLanguage(language).setTheme(theme);
        String safeCode = code == null ? "" : code;
        String path = theme.getPath();
        String languageName = language.getLanguageName();
        int generation = ++highlightGeneration;
        ExecutorService service = executor;
        // One single-thread executor serves highlighting and large previews, so their tasks run in
        // the order they were submitted.
        if (service == null || service.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new HtmlPageTask(this, safeCode, languageName, path, generation));
    }

    public final Uri getAttachmentUri(Attachment attachment) {
        // The authority must match the FileProvider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", attachment.file);
    }

    public final void cancelPendingTask() {
        TaskRunner task = pendingTask;
        if (task != null) {
            handler.removeCallbacks(task);
            pendingTask = null;
        }
    }

    /**
     * Ends a pinch. During the gesture the view was only scaled visually; here the scale is reset
     * and turned into a real text size. For example, base 14 and final scaleX 1.5 give 21. A scale
     * of exactly 1 changes nothing.
     */
    public final void finishScale() {
        View view = scalingView;
        scalingView = null;
        if (view != null) {
            float scaleX = view.getScaleX();
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
            if (zoomController != null && scaleX != 1.0F) {
                float pivotX = view.getPivotX();
                float pivotY = view.getPivotY();
                float size = scaleBaseSize * scaleX;
                CodeView sourceView = codeView;
                if (view == sourceView) {
                    // The pivot is converted to CSS pixels by dividing by the display density. The
                    // script stores the element under (20, top), its table row if it has one, and
                    // that element's top, for ZoomScriptCallback to use after the size change.
                    float top = pivotY / getResources().getDisplayMetrics().density;
                    sourceView.evaluateJavascript("(function(){var e=document.elementFromPoint(20," + top
                            + ");var r=e&&e.closest?e.closest('tr'):null;window.__zoomRow=r||e;window.__zoomTop=window.__zoomRow?window.__zoomRow.getBoundingClientRect().top:0;})()",
                            new ZoomScriptCallback(this, sourceView, size, top, scaleX));
                    return;
                }
                // The editor line and column under the pivot are read before applyZoom, because
                // the text reflows at the new size.
                long pointPositionOnScreen = codeEditor.getPointPositionOnScreen(pivotX, pivotY);
                int line = IntPair.getFirst(pointPositionOnScreen);
                int column = IntPair.getSecond(pointPositionOnScreen);
                int generation = ++touchGeneration;
                zoomController.applyZoom(size);
                // ZoomFrameRunnable runs four times, after 0, 120, 300 and 600 ms, each time with
                // this zoom's generation; a later touch bumps touchGeneration and the values no
                // longer match.
                long[] delays = {0L, 120L, 300L, 600L};
                for (int index = 0; index < 4; index++) {
                    long delay = delays[index];
                    codeEditor.postDelayed(new ZoomFrameRunnable(this, generation, line, column, pivotY), delay);
                }
            }
        }
    }

    /**
     * Returns the editor text once it is in use and no longer the placeholder; before that it
     * returns the loaded sourceText.
     */
    public final String getEditorText() {
        CodeEditor editor = codeEditor;
        if (editor != null && editorHasContent) {
            CharSequence editorText = editor.getText();
            if (editorText.length() != 19 || !"<!-- Loading... -->".contentEquals(editorText)) {
                return codeEditor.getText().toString();
            }
        }
        return sourceText;
    }

    public final void applyOrientation(Configuration configuration) {
        int orientation = configuration.orientation;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the cards sit 8 dp
        // from the bottom and lose their text labels; in portrait they get 24 dp and show the
        // labels.
        boolean landscape = orientation == 2;
        View[] views = {sourceActions, previewActions};
        for (int index = 0; index < 2; index++) {
            View view = views[index];
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) ((landscape ? 8 : 24)
                            * getResources().getDisplayMetrics().density);
                    view.setLayoutParams(layoutParams);
                }
                setTextVisibility(view, !landscape);
            }
        }
    }

    /**
     * Pretty-prints XML with two-space indentation. The XML declaration is kept only if the input
     * started with one. On any parse or transform error it shows a message and returns null.
     */
    public final String formatXml(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("omit-xml-declaration", xml.trim().startsWith("<?xml") ? "no" : "yes");
            DOMSource source = new DOMSource(document);
            StringWriter writer = new StringWriter();
            transformer.transform(source, new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            DocumentUtils.showMessage(rootLayout, 2132017436, -1);
            return null;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyOrientation(configuration);
    }

    /**
     * Tabs 0 to 2 return the editor text, so edits count on every tab; any other value returns
     * sourceText.
     */
    public final String getCurrentContent() {
        int tab = currentTab;
        if (tab != 0 && tab != 1 && tab != 2) {
            return sourceText;
        }
        return getEditorText();
    }

    /**
     * Builds a file name for saving. A type 2 file keeps its base name with the new extension, for
     * example "page.htm" becomes "page.html". A name with no dot gets the extension appended; a
     * leading dot does not count, so ".config" becomes ".config.txt". Any other name is kept as it
     * is.
     */
    public final String suggestFileName(String extension) {
        if (fromFile != null) {
            String name = getSourceName();
            if (!name.isEmpty()) {
                int dotIndex = name.lastIndexOf('.');
                if (dotIndex > 0 && fileType == 2) {
                    return name.substring(0, dotIndex) + extension;
                }
                if (dotIndex > 0) {
                    return name;
                }
                return name.concat(extension);
            }
        }
        String site = website;
        if (site != null) {
            try {
                Uri uri = Uri.parse(site);
                String lastPathSegment = uri.getLastPathSegment();
                if (lastPathSegment != null && !lastPathSegment.isEmpty() && lastPathSegment.contains(".")) {
                    return lastPathSegment;
                }
                String host = uri.getHost();
                if (host != null && !host.isEmpty()) {
                    return (host.startsWith("www.") ? host.substring(4) : host) + extension;
                }
            } catch (Exception e) {
            }
        }
        return "document".concat(extension);
    }

    /**
     * Feeds touches to the pinch detector and returns true while it consumes them. The copied
     * event is transformed by the view's matrix, so the detector sees coordinates that do not
     * change as the view itself is scaled.
     */
    public final boolean handleScaleTouch(View view, MotionEvent event) {
        ScaleGestureDetector detector = scaleDetector;
        if (detector != null) {
            boolean inProgress = detector.isInProgress();
            MotionEvent transformed = MotionEvent.obtain(event);
            transformed.transform(view.getMatrix());
            scaleDetector.onTouchEvent(transformed);
            transformed.recycle();
            // Action 0 is ACTION_DOWN: each new touch bumps the generation.
            if (event.getActionMasked() == 0) {
                touchGeneration++;
            }
            // Once a pinch starts, cancel the view's own gesture handling.
            if (!inProgress && scaleDetector.isInProgress()) {
                // Action 3 is ACTION_CANCEL. It ends the view's own scroll or selection once a
                // pinch begins.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(3);
                view.onTouchEvent(cancel);
                cancel.recycle();
                scaling = true;
            }
            if (scaling) {
                int actionMasked = event.getActionMasked();
                // Actions 1 (UP) and 3 (CANCEL) end the pinch, and finishScale turns the visual
                // scale into a text size; events in between are consumed.
                if (actionMasked != 1 && actionMasked != 3) {
                    return true;
                }
                scaling = false;
                finishScale();
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the search panel and brings back the action card for the current tab when content
     * exists, then clears matches in all three views.
     */
    public final void hideSearchPanel() {
        View panel = searchPanel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        if (sourceActions != null && currentTab == 0 && !sourceText.isEmpty() && !hideOverlays) {
            sourceActions.setVisibility(View.VISIBLE);
        }
        if (previewActions != null && currentTab == 2 && !sourceText.isEmpty() && !hideOverlays) {
            previewActions.setVisibility(View.VISIBLE);
        }
        WebView preview = webView;
        if (preview != null) {
            preview.clearMatches();
        }
        WebView sourceView = codeView;
        if (sourceView != null) {
            sourceView.clearMatches();
        }
        CodeEditor editor = codeEditor;
        if (editor != null) {
            editor.getSearcher().stopSearch();
        }
    }

    public final void hideProgress() {
        View indicator = progressIndicator;
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the arguments and not the website field, so it returns true only for a non-empty
     * "website" argument.
     */
    public final boolean hasWebsite() {
        BaseBundle args = getArguments();
        String site;
        if (args != null) {
            site = args.getString("website");
        } else {
            site = null;
        }
        return site != null && !site.isEmpty();
    }

    public final void showUntrustedWarning() {
        // Shown once per load: warningShown is reset for each new file, and the snackbar (-2,
        // LENGTH_INDEFINITE) needs an attached view.
        if (!warningShown && rootLayout != null && isAdded() && rootLayout.isAttachedToWindow()) {
            Snackbar snackbar = DocumentUtils.createSnackbar(rootLayout, getString(2132017379), -2);
            if (snackbar != null) {
                warningShown = true;
                warningSnackbar = snackbar;
                snackbar.setAction(2132017378, new PageClickListener(this, 3));
                DocumentUtils.showSnackbar(snackbar);
            }
        }
    }

    public final void showRenderFailure() {
        if (rootLayout != null && isAdded()) {
            Snackbar prompt = promptSnackbar;
            // A new render-failure prompt is made only if none is showing or queued, so repeated
            // failures do not stack prompts.
            if (prompt == null || !prompt.isShownOrQueued()) {
                Snackbar snackbar = DocumentUtils.createSnackbar(rootLayout, getString(2132018072), -2);
                if (snackbar != null) {
                    snackbar.setAction(2132018073, new PageClickListener(this, 13));
                    promptSnackbar = snackbar;
                    DocumentUtils.showSnackbar(snackbar);
                }
            }
        }
    }

    public final File getPreviewFile() {
        // identityHashCode gives each page instance its own preview file; onDestroy deletes it.
        return new File(requireContext().getCacheDir(), "preview_" + System.identityHashCode(this) + ".html");
    }

    public final void resetSearch() {
        SearchCursor cursor = searchCursor;
        if (cursor != null) {
            cursor.reset();
        }
        hideSearchPanel();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Because the callback is tied to this fragment's lifecycle, it is active only while the
        // fragment is started and is removed when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new BackCallback(4, this, true));
    }

    /**
     * Opens the system "create document" picker for the current content. Type 2 is saved as type
     * 1, HTML. The MIME type comes from ExtensionMapper's ordinal for that type, with the HTML
     * ordinal handled first; the suggested extension comes from the type code, for example type 1
     * or 2 gives ".html". It does nothing for empty content or a detached page.
     */
    public final void exportDocument() {
        String text = getCurrentContent();
        if (text != null && !text.isEmpty() && isAdded()) {
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            int type = fileType;
            if (type == 2) {
                type = 1;
            }
            int ordinal = ExtensionMapper.ordinal(type);
            String mimeType;
            if (ordinal != 0) {
                switch (ordinal) {
                    case 2:
                        mimeType = "message/rfc822";
                        break;
                    case 3:
                        mimeType = "text/css";
                        break;
                    case 4:
                        mimeType = "application/javascript";
                        break;
                    case 5:
                        mimeType = "application/json";
                        break;
                    case 6:
                        mimeType = "text/xml";
                        break;
                    case 7:
                        mimeType = "text/markdown";
                        break;
                    case 8:
                        mimeType = "image/svg+xml";
                        break;
                    case 9:
                        mimeType = "text/csv";
                        break;
                    case 10:
                        mimeType = "text/yaml";
                        break;
                    case 11:
                        mimeType = "text/plain";
                        break;
                    case 12:
                        mimeType = "image/*";
                        break;
                    case 13:
                        mimeType = "application/pdf";
                        break;
                    case 14:
                        mimeType = "application/msword";
                        break;
                    default:
                        mimeType = "*/*";
                        break;
                }
            } else {
                mimeType = "text/html";
            }
            intent.setType(mimeType);
            String extension;
            if (type == 1) {
                extension = ".html";
            } else {
                int kind = fileType;
                extension = kind == 6 ? ".json"
                        : kind == 4 ? ".css"
                        : kind == 5 ? ".js"
                        : kind == 7 ? ".xml"
                        : kind == 8 ? ".md" : kind == 11 ? ".yml" : kind == 10 ? ".csv" : kind == 9 ? ".svg" : ".txt";
            }
            intent.putExtra("android.intent.extra.TITLE", suggestFileName(extension));
            try {
                // IllegalStateException and ActivityNotFoundException from the launch end in
                // messages instead of a crash.
                saveLauncher.launch(intent);
            } catch (IllegalStateException e) {
                View view = getView();
                if (view != null) {
                    DocumentUtils.showMessage(view, 2132017960, -1);
                }
            } catch (ActivityNotFoundException e) {
                View view = getView();
                if (view != null) {
                    DocumentUtils.showMessage(view, 2132017958, 0);
                }
            }
        }
    }

    public final boolean isSearchExpanded() {
        return searchItem != null && searchItem.isActionViewExpanded();
    }

    /** Copies the page's web address (the action cards' website button). */
    public final void copyText() {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied for pages without a website address.
        if (clipboard != null && website != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("URL", website));
            // From API 33 on, Android shows its own clipboard confirmation.
            if (Build.VERSION.SDK_INT < 33) {
                DocumentUtils.showMessage(getView(), R.string.link_copied, -1);
            }
        }
    }
}
