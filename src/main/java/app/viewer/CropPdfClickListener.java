/*
 * Handles every button of the PDF crop screen through one listener whose action number picks the
 * work: cancel, previous or next page, rotate left or right, or confirm. Page and rotation changes
 * write straight into the activity's pageIndex and rotation fields and then call showPage, so the
 * activity holds all state. Confirm returns the crop as page fractions, plus rotation and page
 * choice, in the result intent, or cancels when nothing changed.
 */
package app.viewer;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.RectF;
import android.view.View;

import com.ixsator.htmlviewer.CropPdfActivity;

public final class CropPdfClickListener implements View.OnClickListener {
    public final int action;
    public final CropPdfActivity activity;

    public CropPdfClickListener(CropPdfActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(View v) {
        switch (action) {
            case 0 -> {
                int value = CropPdfActivity.UNSET_VALUE;
                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
            case 1 -> {
                if (activity.pageIndex > 0) {
                    activity.pageIndex--;
                    activity.showPage(true);
                }
            }
            case 2 -> {
                // The bounds keep pageIndex within 0 to pageCount - 1, so at either end the click
                // does nothing.
                if (activity.pageIndex < activity.pageCount - 1) {
                    activity.pageIndex++;
                    activity.showPage(true);
                }
            }
            case 3 -> {
                int value = CropPdfActivity.UNSET_VALUE;
                // Adding 360 before the second modulo keeps the angle in 0 to 270 even though
                // Java's % can go negative: 0 - 90 gives -90, -90 % 360 is -90, and adding 360
                // gives 270.
                activity.rotation = ((activity.rotation - 90) % 360 + 360) % 360;
                activity.showPage(false);
            }
            case 4 -> {
                int value = CropPdfActivity.UNSET_VALUE;
                activity.rotation = ((activity.rotation + 90) % 360 + 360) % 360;
                activity.showPage(false);
            }
            default -> {
                RectF frac = activity.cropOverlay.getCropFractions();
                // The 0.001 tolerance treats an overlay dragged to within a tenth of a percent of
                // each edge as the full page.
                boolean isFull = frac.left <= 0.001f && frac.top <= 0.001f && frac.right >= 0.999f && frac.bottom >= 0.999f;
                boolean noChange = activity.rotation == 0 && isFull;
                if (noChange) {
                    activity.setResult(RESULT_CANCELED);
                    activity.finish();
                } else {
                    Intent result = new Intent();
                    result.putExtra("page_index", activity.pageIndex);
                    result.putExtra("all_pages", activity.optionCheckBox.isChecked());
                    result.putExtra("rotation", activity.rotation);
                    result.putExtra("frac_left", frac.left);
                    result.putExtra("frac_top", frac.top);
                    result.putExtra("frac_right", frac.right);
                    result.putExtra("frac_bottom", frac.bottom);
                    activity.setResult(RESULT_OK, result);
                    activity.finish();
                }
            }
        }
    }
}
