/*
 * Serves as the callback object for an HtmlViewPage: it receives the WebView once one is ready,
 * inserts editor symbols, and handles four kinds of activity result. The kind value passed at
 * construction picks the result branch. Kind 0 handles the permission answer for a pending
 * website. Kind 1 handles a picked document and reruns the import of fromFile. Kind 2 saves the
 * page to a picked URI, and any other kind exports the selected attachment. Every path reads and
 * writes fields of the shared page, such as webView, pendingUrl and selectedAttachment.
 */
package app.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.RenderSafeWebView;

import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.concurrent.atomic.AtomicInteger;

import app.util.CommonHelpers;
import loader.ImportProgress;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Only onActivityResult reads kind; accept and insertSymbol behave the same whatever it holds.
 */
public final class HtmlViewPageCallback implements ActivityResultCallback, SymbolInsertListener, WebViewConsumer {
    public final int kind;
    public final HtmlViewPage page;

    public HtmlViewPageCallback(HtmlViewPage htmlViewPage, int i) {
        this.kind = i;
        this.page = htmlViewPage;
    }

    @Override
    public void accept(RenderSafeWebView renderSafeWebView) {
        HtmlViewPage htmlViewPage = this.page;
        /* left out: this HtmlViewPage keeps no pending WebView request to clear
        // Cleared first so the request counts as finished even when the page is gone or no WebView
        // came back.
        htmlViewPage.pendingWebViewRequest = null;
        */
        // The WebView is stored even if the page is no longer added, but setup and panel binding
        // run only while it is attached.
        if ((htmlViewPage.webView = renderSafeWebView) != null && htmlViewPage.isAdded()) {
            htmlViewPage.setupWebView();
            // Once a WebView is set up, the loading indicator is hidden and the inspector button
            // in the preview panel is refreshed.
            View placeholder = htmlViewPage.progressIndicator;
            if (placeholder != null) {
                placeholder.setVisibility(View.GONE);
            }
            View panel = htmlViewPage.previewActions;
            if (panel != null) {
                htmlViewPage.updateInspectorButton(panel.findViewById(2131361975));
            }
        }
        // selectTab runs in every case, even when no WebView arrived or the page is detached, so
        // the current tab is always re-applied.
        htmlViewPage.selectTab(htmlViewPage.currentTab);
    }

    // Wraps the selection with str and str2, or inserts both and puts the cursor between them.
    @Override
    public void insertSymbol(String str, String str2) {
        HtmlViewPage htmlViewPage = this.page;
        View view = htmlViewPage.codeEditor;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // min and max order the two cursor ends, so the range passed to replace is valid
            // whichever way the selection was made.
            int min = Math.min(htmlViewPage.codeEditor.getCursor().getLeft(), htmlViewPage.codeEditor.getCursor().getRight());
            int max = Math.max(htmlViewPage.codeEditor.getCursor().getLeft(), htmlViewPage.codeEditor.getCursor().getRight());
            // With no closing part, str replaces the selection, or is inserted at the cursor when
            // nothing is selected, and the cursor is not moved here.
            if (str2 == null) {
                htmlViewPage.codeEditor.getText().replace(min, max, str);
                return;
            }
            // A selection such as "abc" with parts "<b>" and "</b>" becomes "<b>abc</b>".
            if (min != max) {
                String selectedText = htmlViewPage.codeEditor.getText().subSequence(min, max).toString();
                htmlViewPage.codeEditor.getText().replace(min, max, CommonHelpers.concatThree(str, selectedText, str2));
                return;
            }
            // With no selection at index 10 and parts "(" and ")", "()" is inserted and the cursor
            // is set to index 11.
            htmlViewPage.codeEditor.getText().replace(min, max, str + str2);
            CodeEditor codeEditor = htmlViewPage.codeEditor;
            // The cursor goes right after str, between the parts, also when str2 holds a line break.
            CharPosition between = codeEditor.getText().getIndexer().getCharPosition(min + str.length());
            codeEditor.setSelection(between.line, between.column);
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                {
                    // pendingUrl is read and cleared before any check, so each permission answer
                    // is acted on at most once.
                    Boolean granted = (Boolean) result;
                    HtmlViewPage htmlViewPage = this.page;
                    String website = htmlViewPage.pendingUrl;
                    htmlViewPage.pendingUrl = null;
                    // If the page has lost its view or is detached, nothing is shown or loaded and
                    // the cleared URL is not retried.
                    if (website != null && htmlViewPage.getView() != null && htmlViewPage.isAdded()) {
                        if (!granted) {
                            htmlViewPage.hideProgress();
                            HtmlViewPage.showSnackbar(htmlViewPage.getView());
                        } else {
                            // When permission is granted, the stored website is loaded with the
                            // page's activity and view.
                            new HtmlPageLoader(htmlViewPage.getActivity(), htmlViewPage.getView()).execute(new String[]{website});
                        }
                    }
                    return;
                }
            case 1:
                {
                    HtmlViewPage htmlViewPage = this.page;
                    ActivityResult activityResult = (ActivityResult) result;
                    // -1 is Activity.RESULT_OK, so a cancelled pick does nothing.
                    if (activityResult.getResultCode() == -1) {
                        Intent intent = activityResult.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                try {
                                    // A failure to keep the grant is only logged, and the import
                                    // below still runs.
                                    htmlViewPage.requireContext().getContentResolver().takePersistableUriPermission(data, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The import reruns only when a source path is already held in
                                // fromFile.
                                if (htmlViewPage.fromFile != null) {
                                    // Both counters go back to zero so the new import's progress
                                    // starts from nothing.
                                    ImportProgress importProgress = htmlViewPage.importProgress;
                                    if (importProgress != null) {
                                        ((AtomicInteger) importProgress.completedCount).set(0);
                                        ((AtomicInteger) importProgress.requestCount).set(0);
                                    }
                                    htmlViewPage.warningShown = false;
                                    SourcePreviewLoader importTask = new SourcePreviewLoader((AppCompatActivity) htmlViewPage.getActivity(), htmlViewPage.importProgress);
                                    // The new loader keeps the file type chosen for the earlier
                                    // import.
                                    importTask.forcedMode = htmlViewPage.fileType;
                                    importTask.execute(new String[]{htmlViewPage.fromFile});
                                }
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    ActivityResult activityResult = (ActivityResult) result;
                    if (activityResult.getResultCode() == -1) {
                        Intent intent = activityResult.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            HtmlViewPage htmlViewPage = this.page;
                            if (data != null) {
                                Context context = htmlViewPage.getContext();
                                // Without a context nothing is written and no message is shown.
                                if (context != null) {
                                    Context applicationContext = context.getApplicationContext();
                                    // Editor content is written when it is non-empty; otherwise
                                    // the live page's HTML is read through JavaScript and
                                    // PageLoadCallback receives it for the same URI.
                                    String content = htmlViewPage.getCurrentContent();
                                    if (content != null && !content.isEmpty()) {
                                        htmlViewPage.writeTextToUri(applicationContext, data, content);
                                    } else {
                                        WebView webView = htmlViewPage.webView;
                                        if (webView != null) {
                                            webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();",
                                                    new PageLoadCallback(htmlViewPage, applicationContext, data));
                                        }
                                    }
                                }
                            } else {
                                // An OK result whose intent carries no URI shows a message
                                // instead.
                                DocumentUtils.showMessage(htmlViewPage.getView(), 2132018045, -1);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    ActivityResult activityResult = (ActivityResult) result;
                    HtmlViewPage htmlViewPage = this.page;
                    // selectedAttachment is taken and cleared first, so a cancelled or failed pick
                    // also clears it.
                    Attachment attachment = htmlViewPage.selectedAttachment;
                    htmlViewPage.selectedAttachment = null;
                    if (attachment != null) {
                        int resultCode = activityResult.getResultCode();
                        Intent intent = activityResult.getData();
                        if (resultCode == -1 && intent != null && intent.getData() != null) {
                            Uri data = intent.getData();
                            Context applicationContext = htmlViewPage.requireContext().getApplicationContext();
                            // The export runs on a new thread with the application context and the
                            // picked URI.
                            new Thread(new AttachmentExportTask(htmlViewPage, attachment, applicationContext, data)).start();
                        }
                    }
                    return;
                }
        }
    }
}
