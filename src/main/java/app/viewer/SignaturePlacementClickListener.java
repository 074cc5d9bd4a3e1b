/*
 * Handles the buttons of the signature placement screen, picking the action from the int given at
 * construction, with all state kept on the shared SignaturePlacementActivity. The undo and redo
 * cases work on the drawing pad while the activity is dirty, and otherwise move placed elements
 * between the placements list and placementHistory. The page buttons save the current page's paths
 * before changing pageIndex and re-rendering. The confirm case flattens placed elements and
 * per-page drawings into parallel arrays in page coordinates, returns them as result extras and
 * finishes; the remaining values open the text or drawn signature dialogs.
 */
package app.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.SignaturePadView;
import com.ixsator.htmlviewer.SignaturePlacementActivity;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import app.util.CommonHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SignaturePlacementClickListener implements View.OnClickListener {
    public final int DEFAULT_VALUE;
    public final SignaturePlacementActivity activity;

    public SignaturePlacementClickListener(SignaturePlacementActivity signaturePlacementActivity, int i) {
        this.DEFAULT_VALUE = i;
        this.activity = signaturePlacementActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Starts at 0 (visible) and is set to 8 (View.GONE) below when the restored element
        // belongs to another page.
        int visibility = 0;
        SignaturePlacementActivity signaturePlacementActivity = this.activity;
        switch (this.DEFAULT_VALUE) {
            case 0:
                // While dirty, redo is delegated to the signature pad and placementHistory is left
                // untouched.
                if (signaturePlacementActivity.dirty) {
                    signaturePlacementActivity.signaturePad.redo();
                } else {
                    ArrayList<SignatureState> arrayList = signaturePlacementActivity.placementHistory;
                    if (!arrayList.isEmpty()) {
                        // Pops the most recently removed element, so repeated redo restores
                        // elements in reverse order of removal.
                        SignatureState restored = arrayList.remove(arrayList.size() - 1);
                        ViewGroup viewGroup = signaturePlacementActivity.pageContainer;
                        // Inserting at the pad's current index places the container just beneath
                        // the pad in drawing order, keeping the pad on top; the container's own
                        // layout params are reused.
                        viewGroup.addView(restored.container, viewGroup.indexOfChild(signaturePlacementActivity.signaturePad), restored.container.getLayoutParams());
                        // The element's rotation is the value later written to stamp_pages;
                        // containers whose rotation differs from the current pageIndex stay
                        // attached but hidden.
                        if (restored.rotation != signaturePlacementActivity.pageIndex) {
                            visibility = 8;
                        }
                        restored.container.setVisibility(visibility);
                        signaturePlacementActivity.placements.add(restored);
                        signaturePlacementActivity.selectPlacement(restored);
                        break;
                    }
                }
                break;
            case 1:
                if (signaturePlacementActivity.pageIndex > 0) {
                    // Paths are saved while pageIndex still names the page being left, and the
                    // index never goes below 0.
                    signaturePlacementActivity.savePagePaths();
                    signaturePlacementActivity.pageIndex--;
                    signaturePlacementActivity.renderPage();
                    break;
                }
                break;
            case 2:
                int i3 = signaturePlacementActivity.pageIndex;
                // Moves forward only up to pageCount - 1, again saving the current page's paths
                // first.
                if (i3 < signaturePlacementActivity.pageCount - 1) {
                    signaturePlacementActivity.savePagePaths();
                    signaturePlacementActivity.pageIndex++;
                    signaturePlacementActivity.renderPage();
                    break;
                }
                break;
            case 3:
                int i4 = SignaturePlacementActivity.DEFAULT_VALUE;
                // Leaving is delegated to confirmExit, and no result is set here.
                signaturePlacementActivity.confirmExit();
                break;
            case 4:
                final SignaturePlacementActivity signaturePlacementActivity2 = this.activity;
                Map<Integer, PageDrawing> map = signaturePlacementActivity2.pageSignatures;
                // Runs before both the emptiness check and the iteration over pageSignatures, so
                // whatever it stores for the current page is seen by each.
                signaturePlacementActivity2.savePagePaths();
                // With nothing placed and no saved drawings, an error snackbar is shown and the
                // activity stays open.
                if (signaturePlacementActivity2.placements.isEmpty() && map.isEmpty()) {
                    Snackbar.make(signaturePlacementActivity2.findViewById(R.id.signRoot), R.string.signature_empty_error, -1).show();
                    break;
                } else {
                    // Seven parallel lists hold one entry per stamp at the same index: page, x, y,
                    // width, height, type and saved file path, with the path null for types other
                    // than 3.
                    ArrayList arrayList2 = new ArrayList();
                    ArrayList arrayList3 = new ArrayList();
                    ArrayList arrayList4 = new ArrayList();
                    ArrayList arrayList5 = new ArrayList();
                    ArrayList arrayList6 = new ArrayList();
                    ArrayList arrayList7 = new ArrayList();
                    ArrayList arrayList8 = new ArrayList();
                    for (int i5 = 0; i5 < signaturePlacementActivity2.placements.size(); i5++) {
                        SignatureState selection = (SignatureState) signaturePlacementActivity2.placements.get(i5);
                        String str = null;
                        // Only type 3 elements have their bitmap written to a file named by list
                        // position; if that save returns null, the element is skipped in every
                        // list, keeping them aligned.
                        if (selection.index == 3) {
                            str = WordConverterHelper.saveSignatureBitmap(signaturePlacementActivity2, selection.bitmap, "element_" + i5 + ".png");
                            if (str == null) {
                                continue;
                            }
                        }
                        String str2 = str;
                        RectF bounds = selection.bounds;
                        // These are scale factors from screen pixels inside bounds to the startX
                        // by startY space; for example, startX 1000 over 500 px wide bounds gives
                        // 2.
                        float widthFactor = selection.startX / bounds.width();
                        float heightFactor = selection.startY / bounds.height();
                        int width = selection.signatureImage.getLayoutParams().width;
                        int height = selection.signatureImage.getLayoutParams().height;
                        // y is measured from the bottom edge of the page
                        float x = (selection.container.getX() - bounds.left) * widthFactor;
                        // Example: startY 1600 with bounds 800 high at top 0 gives a factor of 2,
                        // and a container at y 200 with height 100 gives y = 1600 - 300*2 = 1000,
                        // the element's bottom edge.
                        float y = selection.startY - (((selection.container.getY() + height) - bounds.top) * heightFactor);
                        float f = height * heightFactor;
                        float[] dims = {x, y, width * widthFactor, f};
                        arrayList2.add(Integer.valueOf(selection.rotation));
                        arrayList3.add(Float.valueOf(dims[0]));
                        arrayList4.add(Float.valueOf(dims[1]));
                        arrayList5.add(Float.valueOf(dims[2]));
                        arrayList6.add(Float.valueOf(dims[3]));
                        arrayList7.add(Integer.valueOf(selection.index));
                        arrayList8.add(str2);
                    }
                    Iterator<Map.Entry<Integer, PageDrawing>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, PageDrawing> next = it.next();
                        PageDrawing value = next.getValue();
                        Rect rect = new Rect();
                        int i6 = (int) value.viewWidth;
                        int i7 = (int) value.viewHeight;
                        Bitmap bitmapCreateBitmap = null;
                        // Pages with no paths, or with a non-positive view size, produce no bitmap
                        // and no stamp.
                        if (!value.paths.isEmpty() && (i6 > 0) && (i7 > 0)) {
                            Paint paintCreatePaint = SignaturePadView.createPaint();
                            Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(i6, i7, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapCreateBitmap2);
                            RectF rectF = new RectF();
                            // The first path's bounds replace the rectangle and later ones are
                            // unioned in, giving the box around all strokes.
                            boolean z = true;
                            for (Path path : (List<Path>) value.paths) {
                                canvas.drawPath(path, paintCreatePaint);
                                RectF rectF2 = new RectF();
                                path.computeBounds(rectF2, true);
                                if (z) {
                                    rectF.set(rectF2);
                                    z = false;
                                } else {
                                    rectF.union(rectF2);
                                }
                            }
                            // Crop to the drawn strokes with an 8px margin
                            int left = Math.max(0, ((int) rectF.left) - 8);
                            int top = Math.max(0, ((int) rectF.top) - 8);
                            // Margins are clamped to the bitmap: strokes spanning x 3 to 100.2 in
                            // a 100 px wide view give left 0 and right min(100, 109) = 100.
                            int right = Math.min(i6, ((int) Math.ceil(rectF.right)) + 8);
                            int bottom = Math.min(i7, ((int) Math.ceil(rectF.bottom)) + 8);
                            // An empty crop rectangle leaves bitmapCreateBitmap null, so no stamp
                            // is written for that page.
                            if (right > left && bottom > top) {
                                rect.set(left, top, right, bottom);
                                bitmapCreateBitmap = Bitmap.createBitmap(bitmapCreateBitmap2, left, top, right - left, bottom - top);
                                bitmapCreateBitmap2.recycle();
                            } else {
                                bitmapCreateBitmap2.recycle();
                            }
                        }
                        if (bitmapCreateBitmap != null) {
                            // The file name uses the page key, so each page's drawing is saved
                            // under a name such as draw_page_2.png.
                            String strSaveSignatureBitmap = WordConverterHelper.saveSignatureBitmap(signaturePlacementActivity2, bitmapCreateBitmap, "draw_page_" + next.getKey() + ".png");
                            if (strSaveSignatureBitmap != null) {
                                // Converts from view pixels to page units and flips y to a bottom
                                // origin; for example, a page 600 high over a 1200 px view gives
                                // f3 0.5, and a crop bottom at 1000 gives y = 600 - 500 = 100.
                                float f2 = value.pageWidth / value.viewWidth;
                                float f3 = value.pageHeight / value.viewHeight;
                                arrayList2.add(next.getKey());
                                arrayList3.add(Float.valueOf(rect.left * f2));
                                arrayList4.add(Float.valueOf(value.pageHeight - (rect.bottom * f3)));
                                arrayList5.add(Float.valueOf(rect.width() * f2));
                                arrayList6.add(Float.valueOf(rect.height() * f3));
                                // Drawings are recorded as type 3, with the page number taken from
                                // the map key.
                                arrayList7.add(3);
                                arrayList8.add(strSaveSignatureBitmap);
                            }
                        }
                    }
                    // Every element and drawing may have been dropped by failed saves, so
                    // emptiness is checked again here.
                    if (arrayList2.isEmpty()) {
                        Snackbar.make(signaturePlacementActivity2.findViewById(R.id.signRoot), R.string.signature_empty_error, -1).show();
                        break;
                    } else {
                        Intent intent = new Intent();
                        int[] iArr = new int[arrayList2.size()];
                        float[] fArr = new float[arrayList2.size()];
                        float[] fArr2 = new float[arrayList2.size()];
                        float[] fArr3 = new float[arrayList2.size()];
                        float[] fArr4 = new float[arrayList2.size()];
                        int[] iArr2 = new int[arrayList2.size()];
                        String[] strArr = new String[arrayList2.size()];
                        for (int i8 = 0; i8 < arrayList2.size(); i8++) {
                            iArr[i8] = ((Integer) arrayList2.get(i8)).intValue();
                            fArr[i8] = ((Float) arrayList3.get(i8)).floatValue();
                            fArr2[i8] = ((Float) arrayList4.get(i8)).floatValue();
                            fArr3[i8] = ((Float) arrayList5.get(i8)).floatValue();
                            fArr4[i8] = ((Float) arrayList6.get(i8)).floatValue();
                            iArr2[i8] = ((Integer) arrayList7.get(i8)).intValue();
                            strArr[i8] = (String) arrayList8.get(i8);
                        }
                        intent.putExtra("stamp_pages", iArr);
                        intent.putExtra("stamp_xs", fArr);
                        intent.putExtra("stamp_ys", fArr2);
                        intent.putExtra("stamp_ws", fArr3);
                        intent.putExtra("stamp_hs", fArr4);
                        intent.putExtra("stamp_types", iArr2);
                        intent.putExtra("stamp_paths", strArr);
                        // -1 is RESULT_OK, and all seven extras are arrays of equal length that
                        // are matched by index.
                        signaturePlacementActivity2.setResult(-1, intent);
                        signaturePlacementActivity2.finish();
                        break;
                    }
                }
            case 5:
                int i9 = SignaturePlacementActivity.DEFAULT_VALUE;
                if (signaturePlacementActivity.dirty) {
                    ((MaterialButtonToggleGroup) signaturePlacementActivity.findViewById(R.id.modeToggle)).check(signaturePlacementActivity.selectedToggleId);
                }
                // The preview button hands the EditText and dialog to MultiActionClickListener
                // type 2, which renders the text and dismisses the dialog only when the text is
                // not blank.
                View viewInflate2 = signaturePlacementActivity.getLayoutInflater().inflate(R.layout.dialog_text_sign, (ViewGroup) null);
                EditText editText = (EditText) viewInflate2.findViewById(R.id.text_input);
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(signaturePlacementActivity);
                alertDialogBuilder.setView(viewInflate2);
                AlertDialog textDialog = alertDialogBuilder.create();
                viewInflate2.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(textDialog, 19));
                viewInflate2.findViewById(R.id.btn_preview).setOnClickListener(new MultiActionClickListener(signaturePlacementActivity, editText, textDialog, 2));
                textDialog.show();
                break;
            case 6:
                int i10 = SignaturePlacementActivity.DEFAULT_VALUE;
                if (signaturePlacementActivity.dirty) {
                    ((MaterialButtonToggleGroup) signaturePlacementActivity.findViewById(R.id.modeToggle)).check(signaturePlacementActivity.selectedToggleId);
                }
                new SignatureDialogFragment().show(signaturePlacementActivity.getSupportFragmentManager(), "signature_pad");
                break;
            default:
                // Mirrors the redo case: while dirty the pad undoes its own stroke, and otherwise
                // the last placement is removed.
                if (signaturePlacementActivity.dirty) {
                    signaturePlacementActivity.signaturePad.undo();
                } else {
                    ArrayList<SignatureState> arrayList9 = signaturePlacementActivity.placements;
                    if (!arrayList9.isEmpty()) {
                        // Removes the newest placement and pushes it onto placementHistory, the
                        // list the redo case pops from.
                        SignatureState signatureSelectionRemove = arrayList9.remove(arrayList9.size() - 1);
                        signaturePlacementActivity.pageContainer.removeView(signatureSelectionRemove.container);
                        signaturePlacementActivity.placementHistory.add(signatureSelectionRemove);
                        // If the removed element was selected, selection moves to the new last
                        // placement, or to null when none remain.
                        if (signaturePlacementActivity.selectedPlacement == signatureSelectionRemove) {
                            signaturePlacementActivity.selectPlacement(!arrayList9.isEmpty() ? (SignatureState) CommonHelpers.getFromEnd(1, arrayList9) : null);
                        }
                    }
                    break;
                }
                break;
        }
    }
}
