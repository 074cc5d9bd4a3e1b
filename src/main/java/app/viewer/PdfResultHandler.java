/*
 * Serves PdfViewerActivity both as an activity-result callback and as a window-insets listener.
 * pageIndexOrFlag selects what a result means: 1 a picked destination Uri, 2 a set of picked
 * documents shown in a reorderable list dialog, 3 stamp placements, and any other value crop and
 * rotation parameters. Each branch ignores results that are not RESULT_OK (-1) or that carry no
 * data. Accepted work shows the indeterminate progress bar and runs on the viewer's executor. The
 * insets listener ignores the flag and only adjusts padding and the two overlays' margins.
 */
package app.viewer;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsator.htmlviewer.PdfViewerActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.tasks.TaskRunner;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class PdfResultHandler implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {
    /**
     * Only onActivityResult reads this; the insets handling behaves the same for every value.
     */
    public final int pageIndexOrFlag;
    public final PdfViewerActivity viewer;

    public PdfResultHandler(PdfViewerActivity pdfViewerActivity, int pageIndexOrFlag) {
        this.pageIndexOrFlag = pageIndexOrFlag;
        this.viewer = pdfViewerActivity;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // 7: system bar insets
        Insets insets = windowInsetsCompat.getInsets(7);
        int bottomInset = insets.bottom;
        // The bottom inset is not used as padding but added to each overlay's bottom margin, so
        // the overlays sit above the navigation bar.
        view.setPadding(insets.left, insets.top, insets.right, 0);
        PdfViewerActivity pdfViewerActivity = this.viewer;
        View lowerView = pdfViewerActivity.lowerOverlay;
        if (lowerView != null) {
            FrameLayout.LayoutParams lowerParams = (FrameLayout.LayoutParams) lowerView.getLayoutParams();
            // Example: with density 2.75 and a 63 px bottom inset, the lower margin is (int) 66.0
            // + 63 = 129 px and the upper margin is (int) 275.0 + 63 = 338 px.
            lowerParams.bottomMargin = ((int) (24.0f * pdfViewerActivity.getResources().getDisplayMetrics().density)) + bottomInset;
            pdfViewerActivity.lowerOverlay.setLayoutParams(lowerParams);
        }
        View upperView = pdfViewerActivity.upperOverlay;
        if (upperView != null) {
            FrameLayout.LayoutParams upperParams = (FrameLayout.LayoutParams) upperView.getLayoutParams();
            upperParams.bottomMargin = ((int) (100.0f * pdfViewerActivity.getResources().getDisplayMetrics().density)) + bottomInset;
            pdfViewerActivity.upperOverlay.setLayoutParams(upperParams);
        }
        return windowInsetsCompat;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(ActivityResult result) {
        Executor executor;
        PdfViewerActivity pdfViewerActivity = this.viewer;
        switch (this.pageIndexOrFlag) {
            case 1:
                ActivityResult saveResult = result;
                executor = pdfViewerActivity.executor;
                if (saveResult.getResultCode() == -1) {
                    Intent saveIntent = saveResult.getData();
                    if (saveIntent != null) {
                        Uri data = saveIntent.getData();
                        if (data != null) {
                            // If items are pending, they go to ClipboardCopyTask with the
                            // destination. Otherwise TaskRunner kind 18 gets only the destination
                            // Uri.
                            if (pdfViewerActivity.selectedPages != null) {
                                pdfViewerActivity.progressBar.setVisibility(View.VISIBLE);
                                pdfViewerActivity.progressBar.setIndeterminate(true);
                                ArrayList pendingItems = pdfViewerActivity.selectedPages;
                                executor.execute(new ClipboardCopyTask(pdfViewerActivity, data, pendingItems, 10));
                                // Cleared after hand-off, so the next result without pending items
                                // takes the TaskRunner kind 18 path.
                                pdfViewerActivity.selectedPages = null;
                            } else {
                                pdfViewerActivity.progressBar.setVisibility(View.VISIBLE);
                                pdfViewerActivity.progressBar.setIndeterminate(true);
                                executor.execute(new TaskRunner(18, pdfViewerActivity, data));
                            }
                        }
                    }
                }
                return;
            case 2:
                ActivityResult mergeResult = result;
                int mergeResultCode = mergeResult.getResultCode();
                Intent mergeIntent = mergeResult.getData();
                if (mergeResultCode == -1 && mergeIntent != null) {
                    // The list starts with the open document. Picks equal to it are skipped, but
                    // repeated picks are not removed: current A with picks A, B, C gives [A, B,
                    // C].
                    ArrayList uris = new ArrayList();
                    Uri currentUri = pdfViewerActivity.pdfUri;
                    uris.add(currentUri);
                    // Several picks arrive as ClipData and a single pick as the intent's data Uri.
                    if (mergeIntent.getClipData() != null) {
                        for (int index = 0; index < mergeIntent.getClipData().getItemCount(); index++) {
                            Uri pickedUri = mergeIntent.getClipData().getItemAt(index).getUri();
                            if (!pickedUri.equals(currentUri)) {
                                uris.add(pickedUri);
                            }
                        }
                    } else if (mergeIntent.getData() != null && !mergeIntent.getData().equals(currentUri)) {
                        uris.add(mergeIntent.getData());
                    }
                    // Fewer than two entries means nothing besides the open document was picked,
                    // so only a short snackbar (-1 is LENGTH_SHORT) is shown.
                    if (uris.size() >= 2) {
                        View dialogView = pdfViewerActivity.getLayoutInflater().inflate(2131558471, null);
                        TextView textView = (TextView) dialogView.findViewById(2131362353);
                        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(2131362355);
                        FileTreeAdapter fileTreeAdapter = new FileTreeAdapter(pdfViewerActivity, uris);
                        recyclerView.setLayoutManager(new LinearLayoutManager(pdfViewerActivity));
                        recyclerView.setAdapter(fileTreeAdapter);
                        // The helper is stored on the adapter before it is attached to the list,
                        // so the adapter can reach it while items are bound.
                        ItemDragCallback itemDragCallback = new ItemDragCallback(fileTreeAdapter);
                        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragCallback);
                        fileTreeAdapter.itemTouchHelper = itemTouchHelper;
                        itemTouchHelper.attachToRecyclerView(recyclerView);
                        /* left out: the inlined body of ItemTouchHelper.attachToRecyclerView (library
                           internals on its private fields), replaced by the call above:
                        RecyclerView attachedView = itemTouchHelper.recyclerView;
                        // Attach the touch helper to the list, detaching it from a previous one first
                        if (attachedView != recyclerView) {
                            // The same listener object is added on attach and removed on detach,
                            // so it must be the helper's own instance for the removal by identity
                            // to work.
                            OnItemTouchListener onItemTouchListener = itemTouchHelper.itemTouchListener;
                            if (attachedView != null) {
                                // Undo every registration made by the attach step below, so the
                                // previous list stops routing touches and child callbacks into
                                // this helper.
                                attachedView.g0(itemTouchHelper);
                                RecyclerView previousView = itemTouchHelper.recyclerView;
                                previousView.H.remove(onItemTouchListener);
                                if (previousView.I == onItemTouchListener) {
                                    previousView.I = null;
                                }
                                ArrayList attachListeners = itemTouchHelper.recyclerView.T;
                                if (attachListeners != null) {
                                    attachListeners.remove(itemTouchHelper);
                                }
                                ArrayList recoverAnimations = itemTouchHelper.recoverAnimations;
                                for (int i = recoverAnimations.size() - 1; i >= 0; i--) {
                                    RecoverAnimation recoverAnimation = (RecoverAnimation) recoverAnimations.get(0);
                                    recoverAnimation.animator.cancel();
                                    itemTouchHelper.callback.clearView(recoverAnimation.viewHolder);
                                }
                                recoverAnimations.clear();
                                itemTouchHelper.overdrawChild = null;
                                VelocityTracker velocityTracker = itemTouchHelper.velocityTracker;
                                if (velocityTracker != null) {
                                    velocityTracker.recycle();
                                    itemTouchHelper.velocityTracker = null;
                                }
                                ItemTouchGestureListener itemTouchGestureListener = itemTouchHelper.gestureListener;
                                if (itemTouchGestureListener != null) {
                                    itemTouchGestureListener.enabled = false;
                                    itemTouchHelper.gestureListener = null;
                                }
                                if (itemTouchHelper.gestureDetector != null) {
                                    itemTouchHelper.gestureDetector = null;
                                }
                            }
                            // Velocity thresholds and touch slop are read from the new list's
                            // resources and context, so they must be set after the list is
                            // assigned.
                            itemTouchHelper.recyclerView = recyclerView;
                            Resources resources = recyclerView.getResources();
                            itemTouchHelper.swipeEscapeVelocity = resources.getDimension(2131165358);
                            itemTouchHelper.maxSwipeVelocity = resources.getDimension(2131165357);
                            itemTouchHelper.touchSlop = ViewConfiguration.get(itemTouchHelper.recyclerView.getContext()).getScaledTouchSlop();
                            itemTouchHelper.recyclerView.i(itemTouchHelper);
                            itemTouchHelper.recyclerView.H.add(onItemTouchListener);
                            RecyclerView targetView = itemTouchHelper.recyclerView;
                            // The listener list is created on first use, so this null check has to
                            // stay.
                            if (targetView.T == null) {
                                targetView.T = new ArrayList();
                            }
                            targetView.T.add(itemTouchHelper);
                            // Each attach gets a fresh gesture listener and detector. The old
                            // listener was disabled during detach, so late events to it are
                            // ignored.
                            itemTouchHelper.gestureListener = new ItemTouchGestureListener(itemTouchHelper);
                            itemTouchHelper.gestureDetector = new GestureDetector(itemTouchHelper.recyclerView.getContext(), itemTouchHelper.gestureListener);
                        }
                        */
                        // The count includes the current document. For example, it is 3 for the
                        // current file plus two picks.
                        textView.setText(pdfViewerActivity.getString(2132017785, Integer.valueOf(uris.size())));
                        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(pdfViewerActivity);
                        alertDialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // DismissClickListener kind 5 gets the dialog.
                        dialogView.findViewById(2131362015).setOnClickListener(new DismissClickListener(alertDialog, 5));
                        // MultiActionClickListener kind 1 gets the activity, the dialog and the
                        // adapter, so it works on the adapter's list rather than on the uris list
                        // built above.
                        dialogView.findViewById(2131362351).setOnClickListener(new MultiActionClickListener(pdfViewerActivity, alertDialog, fileTreeAdapter, 1));
                        alertDialog.show();
                    } else {
                        Snackbar.make(pdfViewerActivity.findViewById(2131362515), 2132017786, -1).show();
                    }
                }
                return;
            case 3:
                ActivityResult stampResult = result;
                if (stampResult.getResultCode() == -1) {
                    Intent stampIntent = stampResult.getData();
                    if (stampIntent != null) {
                        // The seven extras are parallel arrays indexed by stamp. The loop length
                        // comes from pages, so each other array must have at least pages.length
                        // entries.
                        int[] pages = stampIntent.getIntArrayExtra("stamp_pages");
                        float[] xs = stampIntent.getFloatArrayExtra("stamp_xs");
                        float[] ys = stampIntent.getFloatArrayExtra("stamp_ys");
                        float[] widths = stampIntent.getFloatArrayExtra("stamp_ws");
                        float[] heights = stampIntent.getFloatArrayExtra("stamp_hs");
                        int[] types = stampIntent.getIntArrayExtra("stamp_types");
                        String[] paths = stampIntent.getStringArrayExtra("stamp_paths");
                        // A missing array or an empty pages array ends the branch without any
                        // work.
                        if (pages != null && xs != null && ys != null && widths != null && heights != null && types != null && paths != null && pages.length != 0) {
                            ArrayList stamps = new ArrayList();
                            for (int index = 0; index < pages.length; index++) {
                                int type = types[index];
                                Bitmap bitmap = null;
                                // Type 0, 1 and 2 use the built-in check, close and circle icons.
                                // Any other type decodes the image at paths[index], and only when
                                // that file exists.
                                if (type != 0) {
                                    if (type != 1) {
                                        if (type != 2) {
                                            String path = paths[index];
                                            if (path != null && new File(path).exists()) {
                                                bitmap = WordConverterHelper.decodeScaledBitmap(path);
                                            }
                                        } else {
                                            bitmap = DocumentUtils.createCircleIcon();
                                        }
                                    } else {
                                        bitmap = DocumentUtils.createCloseIcon();
                                    }
                                } else {
                                    bitmap = DocumentUtils.createCheckIcon();
                                }
                                // Stamps without a bitmap are dropped. Example: types [0, 3] with
                                // a missing file at paths[1] yield one stamp, and when none remain
                                // no task runs.
                                if (bitmap != null) {
                                    stamps.add(new StampData(pages[index], xs[index], ys[index], widths[index], heights[index], bitmap));
                                }
                            }
                            if (!stamps.isEmpty()) {
                                pdfViewerActivity.progressBar.setVisibility(View.VISIBLE);
                                pdfViewerActivity.progressBar.setIndeterminate(true);
                                executor = pdfViewerActivity.executor;
                                executor.execute(new TaskRunner(17, pdfViewerActivity, stamps));
                            }
                        }
                    }
                }
                return;
            default:
                ActivityResult cropResult = result;
                if (cropResult.getResultCode() == -1) {
                    Intent cropIntent = cropResult.getData();
                    if (cropIntent != null) {
                        int pageIndex;
                        // "all_pages" wins over "page_index", with -1 standing for every page.
                        if (cropIntent.getBooleanExtra("all_pages", false)) {
                            pageIndex = -1;
                        } else {
                            pageIndex = cropIntent.getIntExtra("page_index", 0);
                        }
                        int rotation = cropIntent.getIntExtra("rotation", 0);
                        // Missing extras default to the whole page (0 to 1 on both axes) and
                        // rotation 0. Extras of only page_index 2 and rotation 90 give
                        // ApplyRotationTask(2, 90, 0, 0, 1, 1).
                        float fracLeft = cropIntent.getFloatExtra("frac_left", 0.0f);
                        float fracTop = cropIntent.getFloatExtra("frac_top", 0.0f);
                        float fracRight = cropIntent.getFloatExtra("frac_right", 1.0f);
                        float fracBottom = cropIntent.getFloatExtra("frac_bottom", 1.0f);
                        pdfViewerActivity.progressBar.setVisibility(View.VISIBLE);
                        pdfViewerActivity.progressBar.setIndeterminate(true);
                        executor = pdfViewerActivity.executor;
                        executor.execute(new ApplyRotationTask(pdfViewerActivity, pageIndex, rotation, fracLeft, fracTop, fracRight, fracBottom));
                    }
                }
                return;
        }
    }
}
