package app.viewer.tasks;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import app.util.CommonHelpers;
import app.viewer.Attachment;
import app.viewer.DocumentUtils;
import app.viewer.HtmlPageLoader;
import app.viewer.ImagePreviewFragment;
import app.viewer.ProgressIndicatorHelper;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.WordViewerActivity;

/* left out with kinds 0, 1, 2 and the default kind below: library internals
   (androidx activity-result registry, sora line-break layout, a deferred call) that no app code creates
import dispatch.DeferredCall;
*/

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.layout.LineBreakLayout;

import java.io.Serializable;

import mapping.ExtensionMapper;

import androidx.navigation.fragment.NavHostFragment;

/* left out with kinds 0, 1, 2 and the default kind (see above):
import results.CallbackHolder;
import results.ResultCallback;

import sync.SyncResult;
*/

/**
 * One Runnable for several deferred tasks. The kind selects the branch, and target, argument and
 * position are cast to that branch's types, so they must match the kind.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object argument;

    public DeferredAction(Object target, int position, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.argument = argument;
    }

    /**
     * This has the same fields as the other constructor, with argument and position in swapped
     * order.
     */
    public DeferredAction(Object target, Object argument, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                /* left out: androidx ActivityResultRegistry internals (result delivery); no app code creates kind 0
                // Deliver the result now if a callback is registered, otherwise keep it pending.
                ResultRegistry registry = (ResultRegistry) target;
                Serializable result = (Serializable) ((SyncResult) argument).value;
                // If no request key is stored for this position, the result is dropped.
                String key = (String) registry.requestKeys.get(position);
                if (key != null) {
                    CallbackHolder holder = (CallbackHolder) registry.callbacks.get(key);
                    if ((holder != null ? holder.callback : null) == null) {
                        registry.parsedResults.remove(key);
                        registry.pendingResults.put(key, result);
                    } else {
                        ResultCallback callback = holder.callback;
                        // Removing the key makes delivery happen at most once, and only for a
                        // launch still outstanding.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(result);
                        }
                    }
                }
                return;
                */
                return;
            }
            case 1: {
                /* left out: androidx ActivityResultRegistry internals (IntentSender failure); no app code creates kind 1
                ResultRegistry registry = (ResultRegistry) target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) argument;
                // A send failure becomes result code 0 with the exception attached as an extra.
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException);
                registry.dispatchResult(position, 0, intent);
                return;
                */
                return;
            }
            case 2: {
                /* left out: sora-editor LineBreakLayout internals; no app code creates kind 2
                LineBreakLayout layout = (LineBreakLayout) target;
                LineBreakLayout.b(layout, (CodeEditor) argument, position);
                return;
                */
                return;
            }
            case 3: {
                HtmlViewPage page = (HtmlViewPage) target;
                String html = (String) argument;
                // Position carries the highlight version. A render posted before a newer
                // highlight, or one for a detached page, is discarded.
                if (page.isAdded() && page.codeView != null && position == page.highlightGeneration) {
                    page.codeView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                }
                return;
            }
            case 4: {
                HtmlViewPage page = (HtmlViewPage) target;
                Attachment attachment = (Attachment) argument;
                Uri fileUri;
                try {
                    fileUri = page.getAttachmentUri(attachment);
                } catch (Exception unused) {
                    // A failure to build the URI shows the error message and opens nothing.
                    DocumentUtils.showMessage(page.getView(), 2132017311, -1);
                    return;
                }
                int fileKind = position;
                try {
                    // Pick the viewer for the attachment's file kind.
                    int viewerKind = 5;
                    if (fileKind != 0) {
                        switch (ExtensionMapper.ordinal(fileKind)) {
                            case 12:
                                viewerKind = 3;
                                break;
                            case 13:
                                viewerKind = 1;
                                break;
                            case 14:
                                viewerKind = 2;
                                break;
                            case 15:
                                break;
                            default:
                                viewerKind = 4;
                                break;
                        }
                    }
                    // A file kind of 0 keeps 5 without asking the mapper. Mapper ordinals 12, 13
                    // and 14 give 3, 1 and 2, ordinal 15 keeps 5, and any other ordinal gives 4.
                    // Here ordinal 0 opens the PDF viewer, 1 the Word viewer, 2 the image preview
                    // and 3 the in-app document screen. Any other ordinal does nothing.
                    int d = ExtensionMapper.ordinal(viewerKind);
                    if (d != 0) {
                        if (d != 1) {
                            if (d == 2) {
                                ImagePreviewFragment.newInstance(attachment.file.getAbsolutePath()).show(page.getChildFragmentManager(), "eml_attachment_image");
                            } else if (d != 3) {
                                return;
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("from_file", fileUri.toString());
                                bundle.putString("file_type", CommonHelpers.getFileTypeName(fileKind));
                                bundle.putBoolean("untrusted", true);
                                NavHostFragment.findNavController(page).navigate(R.id.action_docx_viewer, bundle);
                            }
                        } else {
                            // The read grant lets the viewer read the file URI.
                            page.startActivity(new Intent(page.getContext(), WordViewerActivity.class).setData(fileUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        }
                    } else {
                        page.startActivity(new Intent(page.getContext(), PdfViewerActivity.class).setData(fileUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    }
                    return;
                } catch (Exception unused) {
                    DocumentUtils.showMessage(page.getView(), 2132017311, -1);
                    return;
                }
            }
            case 5: {
                HtmlPageLoader loader = (HtmlPageLoader) target;
                String content = (String) argument;
                // Content is applied only while an active page exists, but loading is finished
                // either way.
                HtmlViewPage page = HtmlViewPage.activeInstance;
                if (page != null) {
                    page.setSourceContent(position, content);
                }
                ProgressIndicatorHelper progressHelper = loader.progressHelper;
                if (progressHelper != null) {
                    progressHelper.finishLoading();
                    return;
                }
                return;
            }
            default: {
                /* left out: library internals (a deferred call); no app code creates kinds above 5
                DeferredCall call = (DeferredCall) target;
                // Any kind above 5 forwards position and argument to the receiver.
                call.receiver.deliver(position, argument);
                return;
                */
                return;
            }
        }
    }
}
