/*
 * Handles clicks on HtmlViewPage's buttons, with the action number fixed at construction choosing
 * one branch of onClick. Find-previous and find-next first step the page's SearchCursor, wrapping
 * within 1..matchCount, and then pass the step to the view of the current tab. The other branches
 * read the page's state and act on it: they copy or share its content, share its website address,
 * open a folder picker, reload the web view, or switch tabs. Every branch reads the page when it
 * is clicked, so a listener can be built before the page's views exist.
 */
package viewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.R;

import io.github.rosemoe.sora.widget.CodeEditor;

import search.SearchCursor;
import app.viewer.ClipboardCopyTask;
import app.viewer.DocumentUtils;
import app.viewer.FileOpenUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public final class PageClickListener implements View.OnClickListener {
    /**
     * Actions 0 to 12 each have their own branch; any other number, including negatives, takes the
     * default branch.
     */
    public final int action;
    public final HtmlViewPage page;

    public PageClickListener(HtmlViewPage htmlViewPage, int action) {
        this.action = action;
        this.page = htmlViewPage;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        HtmlViewPage htmlViewPage = this.page;
        switch (action) {
            case 0:
                htmlViewPage.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1: {
                SearchCursor searchCursor = htmlViewPage.searchCursor;
                if (searchCursor != null) {
                    int count = searchCursor.matchCount;
                    if (count > 0) {
                        // Steps back with wrap-around, and adding count keeps the left operand of
                        // % from going negative. With count 5, index 3 becomes (1+5)%5+1 = 2, and
                        // index 1 becomes (-1+5)%5+1 = 5.
                        searchCursor.currentIndex = (((searchCursor.currentIndex - 2) + count) % count) + 1;
                        searchCursor.updateHighlight();
                    }
                }
                // Tab 0 searches in the code WebView, tab 1 in the code editor's searcher, and tab
                // 2 in the rendered WebView. For any other tab only the counter moves.
                int viewMode = htmlViewPage.currentTab;
                if (viewMode == 0) {
                    WebView codeView = htmlViewPage.codeView;
                    if (codeView != null) {
                        // findNext(false) moves backwards through the WebView's matches.
                        codeView.findNext(false);
                        return;
                    }
                    return;
                }
                if (viewMode == 1) {
                    CodeEditor codeEditor = htmlViewPage.codeEditor;
                    if (codeEditor != null) {
                        codeEditor.getSearcher().gotoPrevious();
                        return;
                    }
                    return;
                }
                if (viewMode != 2) {
                    return;
                }
                WebView webView = htmlViewPage.webView;
                if (webView != null) {
                    webView.findNext(false);
                    return;
                }
                return;
            }
            case 2: {
                SearchCursor searchCursor = htmlViewPage.searchCursor;
                if (searchCursor != null) {
                    int count = searchCursor.matchCount;
                    if (count > 0) {
                        // Steps forward with wrap-around. With count 5, index 2 becomes 3, and
                        // index 5 becomes 5%5+1 = 1.
                        searchCursor.currentIndex = (searchCursor.currentIndex % count) + 1;
                        searchCursor.updateHighlight();
                    }
                }
                int viewMode = htmlViewPage.currentTab;
                if (viewMode == 0) {
                    WebView codeView = htmlViewPage.codeView;
                    if (codeView != null) {
                        codeView.findNext(true);
                        return;
                    }
                    return;
                }
                if (viewMode == 1) {
                    CodeEditor codeEditor = htmlViewPage.codeEditor;
                    if (codeEditor != null) {
                        codeEditor.getSearcher().gotoNext();
                        return;
                    }
                    return;
                }
                if (viewMode != 2) {
                    return;
                }
                WebView webView = htmlViewPage.webView;
                if (webView != null) {
                    webView.findNext(true);
                    return;
                }
                return;
            }
            // Opens the system folder picker, starting at the page's original URI when there is
            // one. An exception while launching is printed and the click has no other effect.
            case 3:
                try {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    String originalUri = htmlViewPage.originalUri;
                    if (originalUri != null) {
                        intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(originalUri));
                    }
                    htmlViewPage.openLauncher.launch(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4: {
                String currentContent = htmlViewPage.getCurrentContent();
                // With no content there is nothing to copy, so the click is ignored.
                if (currentContent == null || currentContent.isEmpty()) {
                    return;
                }
                // Content longer than 250,000 characters is not copied; the user sees a message
                // instead.
                if (currentContent.length() > 250000) {
                    DocumentUtils.showMessage(htmlViewPage.getView(), R.string.webpage_too_large_clipboard, 0);
                    return;
                }
                ClipboardCopyTask clipboardCopyTask = new ClipboardCopyTask(htmlViewPage, (ClipboardManager) htmlViewPage.requireContext().getSystemService(Context.CLIPBOARD_SERVICE), ClipData.newPlainText("Source", currentContent), 9);
                // The copy runs on a new thread, so onClick returns before the clipboard is
                // written.
                Thread thread = new Thread(clipboardCopyTask);
                thread.start();
                return;
            }
            case 5: {
                String currentContent = htmlViewPage.getCurrentContent();
                if (currentContent == null || currentContent.isEmpty()) {
                    return;
                }
                try {
                    int fileType = htmlViewPage.fileType;
                    // The suffix comes from fileType: 1 and 2 give .html, 4 .css, 5 .js, 6 .json,
                    // 7 .xml and 8 .md. Every other type, including 3, gives .txt. The file is
                    // written to the app's cache directory.
                    File file = new File(htmlViewPage.requireContext().getCacheDir(), htmlViewPage.suggestFileName(fileType == 1 ? ".html" : fileType == 2 ? ".html" : fileType == 6 ? ".json" : fileType == 4 ? ".css" : fileType == 5 ? ".js" : fileType == 7 ? ".xml" : fileType == 8 ? ".md" : ".txt"));
                    try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
                        // The writer is closed at the end of this block, before the URI is built,
                        // so the shared file holds all the content
                        bufferedWriter.write(currentContent);
                    }
                    // The authority, package name plus ".provider", must match a FileProvider
                    // declared for the app, or no URI can be built for the cache file.
                    Uri uri = FileProvider.getUriForFile(htmlViewPage.requireContext(), htmlViewPage.requireContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    // The read grant lets the chosen app read the content URI
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    htmlViewPage.startActivity(Intent.createChooser(intent, htmlViewPage.getString(R.string.share)));
                    return;
                } catch (IOException unused) {
                    DocumentUtils.showMessage(htmlViewPage.getView(), R.string.error_sharing, -1);
                    return;
                }
            }
            case 6:
                // Actions 6, 7 and 11 hand the work to the page; 7 and 11 both call copyText.
                htmlViewPage.exportDocument();
                return;
            case 7:
                htmlViewPage.copyText();
                return;
            case 8: {
                TabLayout tabLayout = htmlViewPage.tabLayout;
                if (tabLayout != null) {
                    // Selects the third tab, index 2. Without a tab layout or such a tab the click
                    // has no effect.
                    TabLayout.Tab tab = tabLayout.getTabAt(2);
                    if (tab != null) {
                        tab.select();
                        return;
                    }
                    return;
                }
                return;
            }
            case 9: {
                WebView webView = htmlViewPage.webView;
                if (webView != null) {
                    // Reloads the rendered page; nothing happens before the web view exists.
                    webView.reload();
                    return;
                }
                return;
            }
            case 10: {
                String websiteUrl = htmlViewPage.website;
                // A null or empty address shows error_no_url rather than opening an empty share
                // sheet.
                if (websiteUrl == null || websiteUrl.isEmpty()) {
                    DocumentUtils.showMessage(htmlViewPage.getView(), R.string.error_no_url, -1);
                    return;
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // The address itself is shared as plain text, unlike action 5, which shares a
                // file.
                intent.putExtra("android.intent.extra.TEXT", websiteUrl);
                htmlViewPage.startActivity(Intent.createChooser(intent, htmlViewPage.getString(R.string.share_url)));
                return;
            }
            case 11:
                htmlViewPage.copyText();
                return;
            case 12:
                FileOpenUtils.showInfoDialog(htmlViewPage.getActivity());
                return;
            default: {
                // Reselects the current tab, but only while the fragment is attached and has its
                // tab layout; otherwise the click is ignored.
                if (htmlViewPage.isAdded()) {
                    TabLayout tabLayout = htmlViewPage.tabLayout;
                    if (tabLayout != null) {
                        htmlViewPage.selectTab(htmlViewPage.currentTab);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
