/*
 * Previews the HTML files of a project directory in a WebView. newInstance stores the directory
 * path in the fragment arguments and onCreate reads it back. onCreateView scans the directory tree
 * for .html and .htm files, fills a spinner with their names and loads the first one. Picking a
 * spinner entry, pressing refresh or switching between the two width modes all reload the current
 * file through loadPreview. htmlFiles and htmlFileNames are parallel lists, so a spinner position
 * indexes the full path; refreshHtmlFileList rescans and rebuilds both.
 */
package com.ixsator.htmlviewer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PROJECT_PATH = "projectPath";

    /**
     * Set only from the arguments; refreshHtmlFileList does nothing while it is null.
     */
    private String projectPath;
    private Spinner spinnerHtmlFiles;
    private MaterialButton btnRefresh;
    private WebView webView;
    /**
     * Absolute paths in scan order; entry i matches entry i of htmlFileNames, which the spinner
     * displays.
     */
    private List<String> htmlFiles = new ArrayList<>();
    /**
     * Bare file names, so two files with the same name in different folders appear as identical
     * spinner entries.
     */
    private List<String> htmlFileNames = new ArrayList<>();
    /**
     * Absolute path that loadPreview shows; null until a file is picked or the scan finds one.
     */
    private String currentHtmlFile;
    private MaterialCardView deviceFrameCard;
    private MaterialButton btnMobileView;
    private MaterialButton btnDesktopView;

    /**
     * Passing the path through the arguments Bundle lets the system recreate the fragment with the
     * same path.
     */
    public static PreviewFragment newInstance(String projectPath) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_PATH, projectPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectPath = getArguments().getString(ARG_PROJECT_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        
        // Initialize UI components
        spinnerHtmlFiles = view.findViewById(R.id.spinner_html_files);
        btnRefresh = view.findViewById(R.id.btn_refresh_preview);
        btnMobileView = view.findViewById(R.id.btn_mobile_view);
        btnDesktopView = view.findViewById(R.id.btn_desktop_view);
        webView = view.findViewById(R.id.webview_preview);
        deviceFrameCard = view.findViewById(R.id.device_frame_card);
        
        // Configure WebView
        WebSettings webSettings = webView.getSettings();
        // JavaScript and file access are enabled so project pages can run their scripts and load
        // their local files through file URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        
        // Log page load errors
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors are only logged; this client shows nothing to the user.
                super.onReceivedError(view, request, error);
                Log.e("PreviewFragment", "WebView Error: " + error.getDescription());
            }
        });
        
        // Find all HTML files in the project
        File projectDir = new File(projectPath);
        // Replaces the list object, while htmlFileNames is cleared and refilled in place, so the
        // adapter below wraps the same names list that refreshHtmlFileList later rebuilds.
        htmlFiles = findHtmlFiles(projectDir);
        
        // Create display names for dropdown
        htmlFileNames.clear();
        for (String path : htmlFiles) {
            htmlFileNames.add(new File(path).getName());
        }
        
        // Set up spinner with HTML files
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, htmlFileNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHtmlFiles.setAdapter(adapter);
        
        // Set up listeners
        spinnerHtmlFiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with htmlFiles because both lists are filled in the
                // same loop order.
                currentHtmlFile = htmlFiles.get(position);
                loadPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        
        btnRefresh.setOnClickListener(v -> loadPreview());
        
        btnMobileView.setOnClickListener(v -> showMobileView());
        
        btnDesktopView.setOnClickListener(v -> showDesktopView());
        
        // With no HTML files, nothing is loaded and the selection stays null.
        if (!htmlFiles.isEmpty()) {
            currentHtmlFile = htmlFiles.get(0);
            loadPreview();
        }

        return view;
    }

    /**
     * Depth-first recursion: a subfolder's files are added where that folder appears in listFiles,
     * whose order is not specified. listFiles returns null for a non-directory or an unreadable
     * path, which yields an empty list. Matching is case-sensitive, so "page.HTML" is skipped.
     */
    private List<String> findHtmlFiles(File directory) {
        List<String> result = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(findHtmlFiles(file));
                } else if (file.getName().endsWith(".html") || file.getName().endsWith(".htm")) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        return result;
    }

    private void loadPreview() {
        // Does nothing until a file is selected. A file that has disappeared is only logged, and
        // the WebView keeps its previous page.
        if (currentHtmlFile != null) {
            // Check if file exists
            File file = new File(currentHtmlFile);
            if (file.exists()) {
                // Use file URI scheme for better WebView compatibility
                String url = "file:///" + currentHtmlFile;
                Log.d("PreviewFragment", "Loading file: " + url);
                webView.loadUrl(url);
            } else {
                Log.e("PreviewFragment", "File does not exist: " + currentHtmlFile);
            }
        }
    }

    /**
     * Public entry for the host to reload the current file; it behaves exactly like loadPreview.
     */
    public void refreshPreview() {
        loadPreview();
    }

    // Public method to refresh the HTML file list when files are added/removed
    public void refreshHtmlFileList() {
        // Same rebuild as in onCreateView: htmlFiles is reassigned and htmlFileNames is cleared
        // and refilled.
        if (projectPath == null) return;
        File projectDir = new File(projectPath);
        htmlFiles = findHtmlFiles(projectDir);
        htmlFileNames.clear();
        for (String path : htmlFiles) {
            htmlFileNames.add(new File(path).getName());
        }
        
        // Before onCreateView the spinner is null, so only the lists are rebuilt.
        if (spinnerHtmlFiles != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, htmlFileNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerHtmlFiles.setAdapter(adapter);
            
            // If current file no longer exists, select the first one
            if (!htmlFiles.isEmpty() && 
                (currentHtmlFile == null || !new File(currentHtmlFile).exists())) {
                currentHtmlFile = htmlFiles.get(0);
                spinnerHtmlFiles.setSelection(0);
                loadPreview();
            }
        }
    }

    /**
     * Makes the frame span the full width and turns on the wide viewport with overview mode, so
     * the page is laid out wide and zoomed out to fit.
     */
    private void showMobileView() {
        if (deviceFrameCard != null && webView != null) {
            // Let the device frame fill the available width
            ViewGroup.LayoutParams params = deviceFrameCard.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            deviceFrameCard.setLayoutParams(params);
            
            // Enable mobile viewport
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // setInitialScale takes a percentage, so 50 starts the page at half size; loadPreview
            // then reloads so the new settings apply.
            webView.setInitialScale(50);
            
            // Reload preview to apply mobile view
            loadPreview();
        }
    }

    private void showDesktopView() {
        if (deviceFrameCard != null && webView != null) {
            // Set device frame width to 360dp
            ViewGroup.LayoutParams params = deviceFrameCard.getLayoutParams();
            // Converts 360 dp to pixels: at density 3.0 that is 1080 px, at 1.5 it is 540 px, and
            // the cast drops any fraction.
            params.width = (int) (360 * getResources().getDisplayMetrics().density);
            deviceFrameCard.setLayoutParams(params);
            
            // Disable mobile viewport
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(false);
            // 100 percent means no initial zoom, and the reload below applies the narrower frame
            // and viewport settings.
            webView.setInitialScale(100);
            
            // Reload preview to apply desktop view
            loadPreview();
        }
    }
}
