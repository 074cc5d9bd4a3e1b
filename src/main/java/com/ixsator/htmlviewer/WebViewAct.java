package com.ixsator.htmlviewer;

import ads.webview.DelegatingWebViewClient;

import app.dispatch.TaskRunner;

import app.viewer.DocumentUtils;
import app.viewer.EditorActionListener;
import app.viewer.ElementInspector;
import app.viewer.ElementInspectorDialog;
import app.viewer.FileOpenUtils;
import app.viewer.InspectorListener;
import app.viewer.ItemClickListener;
import app.viewer.LongClickListener;
import app.viewer.SuggestionAdapter2;
import app.viewer.HtmlPageLoader;
import viewer.UrlTextWatcher;
import app.viewer.WebViewActionListener;
import app.viewer.WebViewCallbacks;
import app.viewer.WordConverterHelper;

import model.ElementInfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

/* left out with the back-callback internals in onCreateView:
import app.viewer.tasks.A_2;
*/

import com.google.android.gms.internal.ads.af;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.ActionClickListener;
import com.google.android.material.snackbar.Snackbar;

import dispatch.D_2;
/* left out with the back-callback internals in onCreateView:
import dispatch.V_2;
*/
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import input.UrlFocusListener;

import androidx.navigation.fragment.NavHostFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import androidx.appcompat.app.ActionBar;

/**
 * WebViewAct: Browser fragment hosted inside the common MainActivity.
 */
public class WebViewAct extends Fragment implements InspectorListener {

    private static final String TAG = "WebViewAct";

    public RenderSafeWebView webView;

    public String website;
    public String fromFile;
    public String fileTitle;
    public String websiteUrl;
    public String currentUrl;

    // URL bar
    public MaterialCardView urlCard;
    public AppCompatEditText urlField;
    public ImageView securityIcon;
    public MaterialButton backButton;
    public MaterialButton reloadButton;
    public TextView statusText;
    public View webContainer;
    public LinearProgressIndicator progressBar;
    public SwipeRefreshLayout swipeRefresh;

    // Home search section
    public View homeView;
    public AutoCompleteTextView searchField;
    public MaterialButton searchButton;
    public SuggestionAdapter2 suggestionAdapter;

    public View contentContainer;

    public D_2 lifecycleCallback;

    // Bottom overflow menu (items are LinearLayout rows: icon + gap + label)
    public LinearLayout actionRow0, actionRow1, actionRow2, actionRow3, actionRow4;

    // Element inspector
    public ElementInspector elementInspector;

    // Saved WebView state, restored when the view is created again.
    public Bundle savedState;

    // true while the home screen (search field) is shown; false while the web page is displayed.
    // Controls whether the ViewPager accepts user swipes.
    public boolean showingHome = false;

    // Set when the home entrance animation has to wait until the fragment is resumed.
    public boolean pendingHomeAnimation = false;

    // Local-network access gate for the URL bar.
    public final ActivityResultLauncher<String> permissionLauncher;
    public String pendingUrl;            // the URL that triggered the permission request
    public String retryUrl;              // the URL offered for retry after a denial
    // The denial Snackbar is shown on the next resume when this is set.
    public boolean pendingPermissionSnackbar;

    // Renderer-crash recovery (WebViewCallbacks): the address shown when the renderer died, and
    // whether the page still has to be loaded again once the fragment is resumed.
    public String lastUrl;
    public boolean needsRefresh;

    public WebViewAct() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new WebViewCallbacks(this));
    }

    /**
     * Display form of {@code url}: scheme and trailing slashes trimmed so hostnames
     * stay readable on the single-line URL field.
     */
    public static String trimUrlForDisplay(String url) {
        String display = url.trim();
        if (display.startsWith("https://")) display = display.substring(8);
        if (display.startsWith("http://"))  display = display.substring(7);
        while (display.endsWith("/")) display = display.substring(0, display.length() - 1);
        return display;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            view = inflater.inflate(R.layout.fragment_html_viewer, container, false);
        } catch (Exception e) {
            // The WebView layout could not be inflated, e.g. while the system WebView is
            // updating. Show a localized message instead of crashing the process.
            Log.e(TAG, "WebView layout could not be inflated; is the system WebView updating?", e);
            TextView placeholder = new TextView(inflater.getContext());
            placeholder.setText(R.string.webview_unavailable);
            placeholder.setGravity(Gravity.CENTER);
            float density = inflater.getContext().getResources().getDisplayMetrics().density;
            int pad = (int) (24 * density);
            placeholder.setPadding(pad, pad, pad, pad);
            placeholder.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return placeholder;
        }

        webView        = view.findViewById(R.id.webView);
        progressBar    = view.findViewById(R.id.loading_bar);

        urlField       = view.findViewById(R.id.web_url_edit_text);
        // Cap the URL field text length.
        if (urlField != null) {
            urlField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4096)});
        }
        securityIcon   = view.findViewById(R.id.security_icon);
        backButton      = view.findViewById(R.id.web_back_button);
        reloadButton    = view.findViewById(R.id.web_reload_button);
        urlCard         = view.findViewById(R.id.url_edit_card);
        statusText      = view.findViewById(R.id.url_status_text);
        webContainer   = view.findViewById(R.id.web_container);

        homeView        = view.findViewById(R.id.home_view);
        searchField     = view.findViewById(R.id.searchField);
        searchButton    = view.findViewById(R.id.searchButton);
        contentContainer = view.findViewById(R.id.content_container);

        actionRow0 = view.findViewById(R.id.action_row_0);
        actionRow1 = view.findViewById(R.id.action_row_1);
        actionRow2 = view.findViewById(R.id.action_row_2);
        actionRow3 = view.findViewById(R.id.action_row_3);
        actionRow4 = view.findViewById(R.id.action_row_4);

        Bundle args = getArguments();
        if (args != null) {
            website = args.getString("website");
            fromFile = args.getString("from_file");
            fileTitle = args.getString("fileTitle");
        }

        if (website != null && !website.isEmpty()) websiteUrl = website;
        else                                       websiteUrl = null;

        // Pull-down reload.
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(
                R.color.webview_accent_brand,
                R.color.webview_accent_viewer);
        swipeRefresh.setOnRefreshListener(new WebViewCallbacks(this));
        swipeRefresh.setOnChildScrollUpCallback(new WebViewCallbacks(this));

        configureWebView();

        backButton.setOnClickListener(new WebViewActionListener(this, 5));
        urlField.setOnFocusChangeListener(new UrlFocusListener(5, this));
        urlField.setOnEditorActionListener(new EditorActionListener(0, this));
        reloadButton.setOnClickListener(new WebViewActionListener(this, 6));

        if (backButton != null) {
            backButton.setEnabled(true);
            backButton.setAlpha(1.0f);
        }

        // Home search: AutoCompleteTextView with a suggestion dropdown.
        if (searchField != null) {
            suggestionAdapter = new SuggestionAdapter2(requireContext());
            searchField.setAdapter(suggestionAdapter);
            searchField.setThreshold(1);  // min 1 char before suggestions appear
            // Style dropdown to app theme
            searchField.setDropDownBackgroundResource(R.drawable.bg_dropdown);
            searchField.setOnItemClickListener(new ItemClickListener(1, this));
            searchField.setOnEditorActionListener(new EditorActionListener(1, this));
            searchField.addTextChangedListener(new UrlTextWatcher(2, this));
            if (searchButton != null) {
                searchButton.setOnClickListener(new WebViewActionListener(this, 7));
            }
        }

        // Overflow menu rows
        if (actionRow0 != null) actionRow0.setOnClickListener(new WebViewActionListener(this, 0));
        if (actionRow1 != null) actionRow1.setOnClickListener(new WebViewActionListener(this, 1));
        if (actionRow2 != null) actionRow2.setOnClickListener(new WebViewActionListener(this, 2));
        if (actionRow3 != null) actionRow3.setOnClickListener(new WebViewActionListener(this, 3));
        if (actionRow4 != null) actionRow4.setOnClickListener(new WebViewActionListener(this, 4));

        lifecycleCallback = new D_2(9, this);
        // Registered with the view lifecycle owner so the callback is removed with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), lifecycleCallback);
        /* left out: androidx activity/fragment internals (getOnBackPressedDispatcher, getViewLifecycleOwner), replaced by the call above:
        A_2 dispatcher = S().j();
        V_2 owner = h0;
        if (owner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        dispatcher.a(owner, lifecycleCallback);
        */

        loadInitialContent();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /* left out: Fragment internals, replaced by super.onDestroyView():
        V = true; // base-class bookkeeping for this lifecycle call
        */
        ElementInspector inspector = this.elementInspector;
        if (inspector != null && inspector.active) {
            inspector.deactivate();
        }
        if (webView != null) {
            // Keep the state of a normal page session so it can be restored with the view.
            if (!showingHome && website == null && fromFile == null) {
                Bundle stateToSave = new Bundle();
                if (webView.saveState(stateToSave) != null) {
                    savedState = stateToSave;
                }
            }
            webView.destroy();
        }
        // Restore pager swipe.
        if (getActivity() != null) {
            ViewPager2 pager = getActivity().findViewById(R.id.pager);
            if (pager != null) pager.setUserInputEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /* left out: Fragment internals, replaced by super.onPause():
        V = true; // base-class bookkeeping for this lifecycle call
        */
        if (webView != null) webView.onPause();
        if (lifecycleCallback != null) lifecycleCallback.setEnabled(false);
        // Hide the keyboard.
        if (searchField != null && getActivity() != null) {
            android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        // Unlock pager swipe.
        ViewPager2 pager = requireActivity().findViewById(R.id.pager);
        if (pager != null) pager.setUserInputEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        /* left out: Fragment internals, replaced by super.onResume():
        V = true; // base-class bookkeeping for this lifecycle call
        */
        if (webView != null) webView.onResume();
        if (lifecycleCallback != null) lifecycleCallback.setEnabled(true);
        // Ensure pager swipe lock reflects showingHome once the fragment is resumed.
        updatePagerSwipe();
        if (pendingPermissionSnackbar) showPermissionSnackbar();
        if (needsRefresh) onPageReady();
        if (showingHome && pendingHomeAnimation) {
            pendingHomeAnimation = false;
            animateHomeIn();
        }
    }

    // ---------------------------------------------------------------------
    // InspectorListener
    // Shows a bottom-sheet dialog (ElementInspectorDialog) with DOM
    // element details.
    // ---------------------------------------------------------------------

    @Override
    public final void onElementSelected(ElementInfo data) {
        // Only while attached and the fragment manager is not saving state.
        if (!isAdded() || isStateSaved()) return;
        ElementInspectorDialog
                .createForElement(data, webView != null ? webView.getUrl() : null)
                .show(getParentFragmentManager(), "element_inspector");
    }

    @Override
    public final void onDeactivated() {
        if (urlCard != null) {
            urlCard.setStrokeColor(requireContext().getColor(R.color.webview_border_light));
            urlCard.setStrokeWidth(Math.round(getResources().getDisplayMetrics().density * 1f));
        }
        if (statusText != null) statusText.setVisibility(View.GONE);

        setToolbarActive(false);
    }

    @Override
    public final void onReady() {
        if (urlCard != null) {
            urlCard.setStrokeColor(requireContext().getColor(R.color.webview_accent_viewer));
            urlCard.setStrokeWidth(Math.round(getResources().getDisplayMetrics().density * 2f));
        }
        if (statusText != null) statusText.setVisibility(View.VISIBLE);

        setToolbarActive(true);
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    public final void configureWebView() {
        // Recover from renderer process crashes.
        webView.setOnRenderProcessGoneListener(new WebViewCallbacks(this));
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Element inspector, reachable from page scripts as "AndroidInspector".
        elementInspector = new ElementInspector(webView, requireActivity());
        webView.addJavascriptInterface(elementInspector, "AndroidInspector");
        elementInspector.listener = this;

        webView.setWebViewClient(new DelegatingWebViewClient(5, this));
        webView.setWebChromeClient(new af(3, this));

        webView.setOnLongClickListener(new LongClickListener(2, getActivity(), webView));
    }

    public final void loadInitialContent() {
        if (website != null && !website.isEmpty()) {
            HtmlPageLoader task = new HtmlPageLoader(getActivity(), null);
            task.execute(website);
            updateUrlField(website);

            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                ActionBar bar = activity.getSupportActionBar();
                if (bar != null) {
                    bar.setTitle(website);
                }
            }
        } else if (fromFile != null && !fromFile.isEmpty()) {
            // HTML passed in directly: show it under its file title.
            String label = fileTitle != null ? fileTitle : getString(R.string.home_page);
            if (getActivity() instanceof MainActivity) {
                ActionBar bar = ((MainActivity) getActivity()).getSupportActionBar();
                if (bar != null) {
                    bar.setTitle(label);
                }
            }

            webView.loadData(Base64.encodeToString(fromFile.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
            urlField.setText(label);
            securityIcon.setImageResource(R.drawable.ic_local);
        } else {
            // Restore saved session or show default
            if (savedState != null && webView != null) {
                Bundle stateToRestore = savedState;
                savedState = null;
                if (webView.restoreState(stateToRestore) != null) {
                    showingHome = false;
                    updatePagerSwipe();
                    if (homeView != null) homeView.setVisibility(View.GONE);
                    if (webContainer != null) {
                        webContainer.setVisibility(View.VISIBLE);
                        webContainer.setAlpha(1f);
                        webContainer.setTranslationY(0);
                    }
                    if (contentContainer != null) {
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    updateUrlField(webView.getUrl());
                } else {
                    showHome();
                }
            } else {
                if (urlField != null) urlField.setText("");
                showHome();
            }
        }
    }

    /**
     * Loads the page again in a recreated WebView: the address it showed, else the content the
     * page was opened with.
     */
    public final void onPageReady() {
        needsRefresh = false;
        if (webView == null) return;
        if (lastUrl != null && !lastUrl.isEmpty() && !lastUrl.startsWith("about:")) {
            webView.loadUrl(lastUrl);
        } else {
            loadInitialContent();
        }
    }

    /**
     * Popup item 4: the page actions of the bottom rows (inspector, open in the viewer, reload,
     * share, QR code) as a list; a choice runs that row's action.
     */
    public final void showPageOptions() {
        final LinearLayout[] rows = {actionRow0, actionRow1, actionRow2, actionRow3, actionRow4};
        CharSequence[] labels = {getString(R.string.web_action_inspect), getString(R.string.web_action_open_viewer),
                getString(R.string.web_action_reload), getString(R.string.web_action_share), getString(R.string.web_action_qr)};
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.web_page_options)
                .setItems(labels, (dialog, which) -> {
                    if (rows[which] != null) rows[which].performClick();
                })
                .show();
    }

    public final void loadUrlOrSearch(String input) {
        if (webView == null) return;
        String trimmed = input == null ? "" : input.trim();
        if (trimmed.isEmpty()) return;

        String targetUrl = trimmed;
        if (!FileOpenUtils.isValidUrl(targetUrl)) {
            // Not a URL: search for it, percent-encoding the query.
            try {
                targetUrl = "https://www.google.com/search?q="
                        + URLEncoder.encode(targetUrl.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e); // UTF-8 is always present
            }
        } else if (!targetUrl.toLowerCase(Locale.ROOT).startsWith("http://")
                && !targetUrl.toLowerCase(Locale.ROOT).startsWith("https://")
                && !targetUrl.toLowerCase(Locale.ROOT).startsWith("file://")) {
            // Add a scheme when missing.
            targetUrl = "https://" + targetUrl;
        }

        if (WordConverterHelper.needsLocalNetworkPermission(getContext(), targetUrl)) {
            // Hold the URL and ask for local-network access first.
            pendingUrl = targetUrl;
            permissionLauncher.launch("android.permission.ACCESS_LOCAL_NETWORK");
            return;
        }

        webView.loadUrl(targetUrl);
    }

    /**
     * Goes back in the navigation stack; when nothing can be popped, switches the
     * MainActivity to its first tab.
     */
    public final void openStartPageIfNeeded() {
        if (NavHostFragment.findNavController(this).navigateUp()) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectTab(0);
        }
    }

    public final void performSearch(String query) {
        String text = query == null ? "" : query.trim();
        if (text.isEmpty()) return;

        // Hide the keyboard and the suggestion dropdown.
        View field = searchField;
        if (field != null) {
            if (getActivity() != null) {
                android.view.inputmethod.InputMethodManager imm =
                        (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
            }
            searchField.dismissDropDown();
        }

        // Counter-animate: home out, web in.
        showingHome = false;
        updatePagerSwipe();
        float density = getResources().getDisplayMetrics().density;
        if (contentContainer != null) contentContainer.setVisibility(View.VISIBLE);
        if (webContainer != null) {
            webContainer.setVisibility(View.VISIBLE);
            webContainer.setAlpha(0f);
            webContainer.setTranslationY(-16 * density);
            webContainer.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(120)
                    .setDuration(280)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator(1.5f))
                    .start();
        }
        if (homeView != null) {
            homeView.animate()
                    .alpha(0f)
                    .translationY(-40 * density)
                    .setDuration(280)
                    .setInterpolator(new android.view.animation.AccelerateInterpolator(1.2f))
                    .withEndAction(new TaskRunner(29, this))
                    .start();
        }

        loadUrlOrSearch(text);
    }

    public final void showPermissionSnackbar() {
        pendingPermissionSnackbar = false;
        final String retry = retryUrl;
        Snackbar snackbar = DocumentUtils.createSnackbar(getView(),
                getString(R.string.msg_permission_denied_formatted), -2);
        if (snackbar == null) return;
        snackbar.setAction(R.string.btn_retry, new ActionClickListener(17, this, retry));
        DocumentUtils.attachSnackbar(snackbar, getView());
        DocumentUtils.showSnackbar(snackbar);
    }

    /**
     * Plays the home entrance (alpha + small translationY drop) on the home_view root.
     */
    public final void animateHomeIn() {
        if (homeView == null) return;
        float density = getResources().getDisplayMetrics().density;
        float dropPx = 24 * density;
        homeView.setAlpha(0f);
        homeView.setTranslationY(dropPx);
        homeView.animate()
                .alpha(1f).translationY(0f)
                .setDuration(320)
                .setInterpolator(new android.view.animation.DecelerateInterpolator(1.5f))
                .start();
    }

    /**
     * Toggles the first action row's icon and label between subdued (idle)
     * and active (ready) appearance.
     */
    public final void setToolbarActive(boolean active) {
        if (actionRow0 == null || getContext() == null) return;
        int color = requireContext().getColor(active ? R.color.webview_accent_brand : R.color.webview_text_secondary);
        LinearLayout root = actionRow0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageTintList(ColorStateList.valueOf(color));
            } else if (child instanceof TextView) {
                TextView label = (TextView) child;
                label.setTextColor(color);
                // Bold the label when active.
                Typeface base = label.getTypeface();
                label.setTypeface(Typeface.create(base, active ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
    }

    /**
     * Shares the current page URL via Android's share intent.
     * Uses the page title as subject when available, else a default label.
     */
    public final void shareCurrentPage() {
        if (webView == null || webView.getUrl() == null) return;
        String url = webView.getUrl();
        String title = webView.getTitle();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title != null ? title : getString(R.string.share_link_action));
        share.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(share, getString(R.string.title_share_chooser)));
    }

    /**
     * Transitions to the start page, showing the home/search overlay.
     * Resets the suggestions and the search field.
     */
    public final void showHome() {
        if (homeView == null) return;
        showingHome = true;
        updatePagerSwipe();

        // Reset suggestions state so re-opening home doesn't show stale results.
        if (suggestionAdapter != null) suggestionAdapter.clearSuggestions();
        // Clear query so home opens fresh.
        if (searchField != null) searchField.setText("");

        if (webContainer != null) webContainer.setVisibility(View.GONE);
        if (contentContainer != null) contentContainer.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
        homeView.setTranslationY(0f);
        homeView.setAlpha(1f);

        // Animate now when the fragment is resumed; otherwise onResume plays it.
        if (isResumed()) {
            animateHomeIn();
            return;
        }
        pendingHomeAnimation = true;
    }

    /**
     * Enables pager swipes while the home screen is shown and locks them while a page is shown.
     * Only applied once the fragment is resumed.
     */
    public final void updatePagerSwipe() {
        if (getActivity() == null || !isResumed()) return;
        final ViewPager2 pager = getActivity().findViewById(R.id.pager);
        if (pager == null) return;

        pager.setUserInputEnabled(showingHome);
    }

    public final void updateUrlField(String displayUrl) {
        if (urlField == null || urlField.hasFocus()) return;

        if (fromFile != null && !fromFile.isEmpty() && (displayUrl == null || displayUrl.startsWith("about:"))) {
            String label = fileTitle != null ? fileTitle : getString(R.string.home_page);
            urlField.setText(label);
            if (securityIcon != null) {
                securityIcon.setImageResource(R.drawable.ic_local);
                securityIcon.setColorFilter(requireContext().getColor(R.color.webview_text_secondary));
            }
            return;
        }

        // Display form strips the scheme so the single-line field shows the host, not "https://".
        String clean = displayUrl != null ? displayUrl : "";
        String displayClean;
        try {
            displayClean = clean.startsWith("https://") ? clean.substring(8)
                          : clean.startsWith("http://")  ? clean.substring(7)
                          : clean;
            if (displayClean.endsWith("/")) displayClean = displayClean.substring(0, displayClean.length() - 1);
        } catch (Exception e) { displayClean = clean; }
        urlField.setText(displayClean);

        if (securityIcon != null) {
            if (clean.startsWith("https://")) {
                securityIcon.setImageResource(R.drawable.ic_secure);
                securityIcon.setColorFilter(requireContext().getColor(R.color.webview_border_active));
            } else if (clean.startsWith("http://")) {
                securityIcon.setImageResource(R.drawable.ic_unsecure);
                securityIcon.setColorFilter(requireContext().getColor(R.color.webview_text_secondary));
            } else {
                securityIcon.setImageResource(R.drawable.ic_local);
                securityIcon.setColorFilter(requireContext().getColor(R.color.webview_text_secondary));
            }
        }
    }
}
