package app.viewer;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.SignaturePlacementActivity;

/**
 * Every index dismisses the dialog. Indices differ only in which activity's static state field is
 * read first: 5 to 9 read PdfViewerActivity.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final int index;
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: case 1: case 2: case 3: case 4: case 10:
            case 11: case 12: case 13: case 14: case 15:
            case 16: case 17:
                dialog.dismiss();
                break;
            case 5: case 6: case 7: case 8: case 9: {
                // Reading the static field initializes the activity class
                /* left out: R8's read of a class-init marker field that no class here has
                int state = PdfViewerActivity.state;
                */
                dialog.dismiss();
                break;
            }
            // Case 18 shares the default branch, so any unlisted index also reads
            // SignaturePlacementActivity.state.
            case 18:
            default: {
                /* left out: R8's read of a class-init marker field that no class here has
                int state = SignaturePlacementActivity.state;
                */
                dialog.dismiss();
                break;
            }
        }
    }
}
