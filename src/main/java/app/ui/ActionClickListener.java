/*
 * Handles clicks for many unrelated screens through one listener. The constructor fixes an integer
 * kind plus a target and an argument, and onClick switches on the kind, casts both objects to the
 * types that branch expects and calls into the target. The fields never change after construction,
 * so each instance performs exactly one action. A kind with no case of its own reaches the default
 * branch, which treats the target as a WebViewAct and the argument as a URL string. Callers must
 * pair each kind with matching object types, or the casts throw ClassCastException.
 */
package app.ui;

import app.common.ViewTask;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.LearnFragment;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.RecentFilesWidgetProvider;
import com.ixsator.htmlviewer.Settings;
import com.ixsator.htmlviewer.SignaturePadView;
import com.ixsator.htmlviewer.SignaturePlacementActivity;
import com.ixsator.htmlviewer.TryItActivity;
import com.ixsator.htmlviewer.WebViewAct;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow;

import java.io.FileOutputStream;
import java.util.ArrayList;

import app.viewer.DocumentUtils;
import app.viewer.FileTreeAdapter;
import app.viewer.FileOpenUtils;
import app.viewer.ItemClickHandler;
import app.viewer.PreviewFragment;
import app.viewer.DialogHolder;
import app.viewer.ExerciseItem;
import app.viewer.WordConverterHelper;
import app.viewer.LessonAdapter;
import app.viewer.HistoryEntry;
import app.viewer.ItemListAdapter;
import app.viewer.StringResultListener;
import app.viewer.SignaturePlacementListener;
import app.viewer.SignatureDialogFragment;
import app.viewer.ItemViewHolder;
import app.viewer.HistoryDatabaseHelper;
import app.viewer.BillingManager;
import app.viewer.StringPairConsumer;
import app.viewer.SymbolItem;
import app.viewer.SymbolInsertListener;


public final class ActionClickListener implements View.OnClickListener {

    /**
     * The runtime types of target and argument depend entirely on kind, since onClick casts them
     * to whatever that kind's branch expects.
     */
    public final Object argument;
    public final int kind;
    public final Object target;

    public ActionClickListener(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Ignores its kind parameter and always stores 5, so every instance built here opens
     * ProjectEditorActivity for the project named by argument.
     */
    public ActionClickListener(final FileTreeAdapter target, final String argument, final int kind) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        final Object argument = this.argument;
        final Object target = this.target;
        // kind selects which captured target/argument pair this click acts on
        switch (kind) {
            /* left out: kind 0 is the snackbar action wrapper of CustomSnackbar, which is out of the
               build (its Snackbar.setAction does the same); nothing else creates it.
            case 0: {
                final CustomSnackbar customSnackbar = (CustomSnackbar)target;
                ((View.OnClickListener)argument).onClick(view);
                customSnackbar.dispatchDismiss(1);
                return;
            }
            */
            /* left out: kind 1 is sora-editor's own diagnostic tooltip click (library internals, not
               public API); no app code creates it.
            case 1: {
                EditorDiagnosticTooltipWindow.h((EditorDiagnosticTooltipWindow)target, (CodeEditor)argument, view);
                return;
            }
            */
            case 2: {
                final SymbolInsertListener symbolListener = (SymbolInsertListener)target;
                final SymbolItem symbolItem = (SymbolItem)argument;
                symbolListener.insertSymbol(symbolItem.text, symbolItem.label);
                return;
            }
            case 3: {
                final FirstFragment firstFragment = (FirstFragment)target;
                final Button clearButton = (Button)argument;
                // The keyboard is hidden first, then the URL input is emptied.
                FirstFragment.hideKeyboard(view);
                firstFragment.urlInput.setText("");
                // The clear button is hidden once the input is empty.
                clearButton.setVisibility(View.GONE);
                // The file name label is looked up in the host activity's layout, and findViewById
                // returns null when that layout lacks it, so the clear is skipped then.
                final TextView textView = (TextView)firstFragment.requireActivity().findViewById(R.id.filenametxt);
                if (textView != null) {
                    textView.setText("");
                }
                return;
            }
            case 4: {
                final FirstFragment firstFragment = (FirstFragment)target;
                // The URI is recorded on the fragment before openFilePicker runs, so it is already
                // set when the picker is launched.
                firstFragment.pendingFileUri = (String)argument;
                firstFragment.openFilePicker();
                return;
            }
            case 5: {
                final FileTreeAdapter fileTreeAdapter = (FileTreeAdapter)target;
                final String projectName = (String)argument;
                // The adapter's listener is cast to DialogHolder, and the click is ignored when it
                // is null. The dialog is dismissed before ProjectEditorActivity starts, and the
                // project name travels as the projectName extra.
                final DialogHolder dialogHolder = (DialogHolder)fileTreeAdapter.listener;
                if (dialogHolder != null) {
                    final Fragment fragment = dialogHolder.fragment;
                    dialogHolder.dialog.dismiss();
                    final Intent intent = new Intent(fragment.getActivity(), ProjectEditorActivity.class);
                    intent.putExtra("projectName", projectName);
                    fragment.startActivity(intent);
                }
                return;
            }
            case 6: {
                final HtmlViewPage htmlViewPage = (HtmlViewPage)target;
                // Scripts are toggled first, so the inspector button passed as argument is updated
                // from the new state.
                htmlViewPage.toggleScripts();
                htmlViewPage.updateInspectorButton((View)argument);
                return;
            }
            case 7: {
                final LessonAdapter lessonAdapter = (LessonAdapter)target;
                final ExerciseItem exerciseItem = (ExerciseItem)argument;
                // The adapter's host is cast to LearnFragment, and the exercise id reaches
                // TryItActivity as the template extra.
                final LearnFragment learnFragment = (LearnFragment)lessonAdapter.host;
                final Context context = learnFragment.requireContext();
                final String id = exerciseItem.id;
                final int no_FLAGS = TryItActivity.NO_FLAGS;
                learnFragment.startActivity(new Intent(context, TryItActivity.class).putExtra("template", id));
                return;
            }
            case 8: {
                final Snackbar snackbar = (Snackbar)target;
                final Runnable runnable = (Runnable)argument;
                // Dismissal comes before the action, so the snackbar is already dismissed even if
                // the runnable throws.
                snackbar.dismiss();
                runnable.run();
                return;
            }
            case 9: {
                final FileTreeAdapter fileTreeAdapter = (FileTreeAdapter)target;
                final FileTreeAdapter notifier = fileTreeAdapter;
                final ItemViewHolder itemViewHolder = (ItemViewHolder)argument;
                final ArrayList items = (ArrayList)fileTreeAdapter.items;
                // getBindingAdapterPosition can return -1 (RecyclerView.NO_POSITION) while the
                // holder is unbound or a layout is pending, so out-of-range positions are ignored.
                final int position = itemViewHolder.getBindingAdapterPosition();
                if (position >= 0 && position < items.size()) {
                    // Removal only happens while more than two items exist, so this click never
                    // shrinks the list below two. Example: with 4 items and position 1, item 1 is
                    // removed, then positions 1 to 2 (count 3 - 1 = 2) are re-notified so the rows
                    // after the gap rebind to their new positions.
                    if (items.size() > 2) {
                        items.remove(position);
                        notifier.notifyItemRangeRemoved(position, 1);
                        notifier.notifyItemRangeChanged(position, items.size() - position, null);
                    }
                }
                return;
            }
            case 10: {
                final PdfViewerActivity pdfViewerActivity = (PdfViewerActivity)target;
                final Runnable runnable2 = (Runnable)argument;
                final int defaultValue = PdfViewerActivity.requestCode;
                // Subscribers run the gated action directly; everyone else gets the info dialog,
                // and the action never runs.
                if (BillingManager.isSubscribed(pdfViewerActivity)) {
                    runnable2.run();
                }
                else {
                    FileOpenUtils.showInfoDialog(pdfViewerActivity);
                }
                return;
            }
            case 11: {
                final PreviewFragment previewFragment = (PreviewFragment)target;
                final View rootView = (View)argument;
                // The clicked view spins one full turn over 500 ms, and a ViewTask of kind 3 runs
                // when the animation ends. The file is re-rendered right away without waiting for
                // the animation, then a message is shown on the root view.
                view.animate().rotation(360.0f).setDuration(500L).withEndAction(new ViewTask(view, 3)).start();
                previewFragment.renderCurrentFile();
                DocumentUtils.showMessage(rootView, 2132017902, -1);
                return;
            }
            case 12: {
                final ItemListAdapter itemListAdapter = (ItemListAdapter)target;
                final HistoryEntry linkItem = (HistoryEntry)argument;
                // Clicks do nothing when the adapter has no callback. File entries reopen the
                // saved file by url and name, other entries with a non-empty url go to the viewer
                // through a Bundle keyed website, and a null or empty url is only logged.
                final ItemClickHandler handler = (ItemClickHandler)itemListAdapter.callback;
                if (handler != null) {
                    final FirstFragment firstFragment = handler.fragment;
                    final boolean isFile = linkItem.isFile;
                    final String url = linkItem.url;
                    if (isFile) {
                        firstFragment.openSavedFile(url, linkItem.name);
                    }
                    else if (url != null && !url.isEmpty()) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("website", url);
                        firstFragment.navigateToViewer(bundle);
                    }
                    else {
                        Log.e("FirstFragment", "mainHtmlV: URL is null or empty");
                    }
                }
                return;
            }
            case 13: {
                final Settings settings = (Settings)target;
                final AlertDialog alertDialog = (AlertDialog)argument;
                // A null where clause makes SQLiteDatabase.delete remove every row of the history
                // table, and the database is closed right after.
                final SQLiteDatabase writableDatabase = new HistoryDatabaseHelper(settings.getActivity()).getWritableDatabase();
                writableDatabase.delete("history", null, null);
                writableDatabase.close();
                final FragmentActivity activity = settings.getActivity();
                // Recent-file preferences and the widget are only touched while the fragment is
                // still attached to an activity.
                if (activity != null) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("recent_files_v1").apply();
                    RecentFilesWidgetProvider.notifyWidgetDataChanged(activity);
                }
                // The dialog is dismissed only after the data is cleared. The confirmation message
                // needs the fragment's view, which is null once that view has been destroyed.
                alertDialog.dismiss();
                final View rootView = settings.getView();
                if (rootView != null) {
                    DocumentUtils.showMessage(rootView, 2132017390, -1);
                }
                return;
            }
            case 14: {
                final ItemListAdapter itemListAdapter = (ItemListAdapter)target;
                final String selectedValue = (String)argument;
                final StringResultListener stringResultListener = (StringResultListener)itemListAdapter.callback;
                // The selected string is forwarded only when a callback is registered; otherwise
                // the click has no effect.
                if (stringResultListener != null) {
                    stringResultListener.onValueSelected(selectedValue);
                }
                return;
            }
            case 15: {
                final SignatureDialogFragment signatureDialogFragment = (SignatureDialogFragment)target;
                final CheckBox checkBox = (CheckBox)argument;
                final SignaturePadView signaturePad = signatureDialogFragment.signaturePad;
                // A blank pad or a null bitmap leaves the dialog open and does nothing.
                if (!signaturePad.blank) {
                    final Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                    if (signatureBitmap != null) {
                        // With the checkbox ticked, the signature is also written as a PNG to the
                        // saved-signature file. The quality value is ignored for lossless PNG, and
                        // any write failure is swallowed, so placement still goes ahead.
                        if (checkBox.isChecked()) {
                            final Context context = signatureDialogFragment.requireContext();
                            try (final FileOutputStream fileOutputStream = new FileOutputStream(WordConverterHelper.getSavedSignatureFile(context))) {
                                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            }
                            catch (Exception ex) {}
                        }
                        // The listener is cast to SignaturePlacementActivity before
                        // placeSignature, and the dialog is dismissed whether or not a listener
                        // exists.
                        final SignaturePlacementListener listener = signatureDialogFragment.listener;
                        if (listener != null) {
                            ((SignaturePlacementActivity)listener).placeSignature(signatureBitmap, 2, 140);
                        }
                        signatureDialogFragment.dismiss();
                    }
                }
                return;
            }
            case 16: {
                final SignaturePlacementActivity signaturePlacementActivity = (SignaturePlacementActivity)target;
                final AlertDialog alertDialog = (AlertDialog)argument;
                final int default_VALUE = SignaturePlacementActivity.DEFAULT_VALUE;
                // The dialog is closed, then result code 0 (Activity.RESULT_CANCELED) is set
                // before finish, so the calling activity receives a cancellation.
                alertDialog.dismiss();
                signaturePlacementActivity.setResult(0);
                signaturePlacementActivity.finish();
                return;
            }
            default: {
                final WebViewAct webViewAct = (WebViewAct)target;
                final String url = (String)argument;
                // Nothing happens if the fragment is detached or its WebView does not exist yet.
                if (!webViewAct.isAdded() || webViewAct.webView == null) {
                    return;
                }
                final String htmlSource = webViewAct.fromFile;
                // Inline HTML is reloaded when url is null or a data: URL. Any other non-empty,
                // non-about: url is loaded directly, even when inline HTML exists. Otherwise, such
                // as for about:blank, initial content is reloaded only when website is set.
                // Example: fromFile empty, url about:blank and website non-null ends in
                // loadInitialContent.
                if (htmlSource != null && !htmlSource.isEmpty() && (url == null || url.startsWith("data:"))) {
                    webViewAct.loadInitialContent();
                }
                else if (url != null && !url.isEmpty() && !url.startsWith("about:")) {
                    webViewAct.webView.loadUrl(url);
                }
                else {
                    final String filePath = webViewAct.website;
                    if (filePath != null) {
                        webViewAct.loadInitialContent();
                    }
                }
                return;
            }
        }
    }
}
