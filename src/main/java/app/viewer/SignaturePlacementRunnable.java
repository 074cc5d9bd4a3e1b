/*
 * Runs deferred layout work for the signature placement screen, choosing the work by the int given
 * at construction. Value 0 updates the pad layout and then loads the current page's saved paths
 * into the pad; any other value only updates the layout.
 */
package app.viewer;

import com.ixsator.htmlviewer.SignaturePlacementActivity;

import java.util.ArrayList;

public final class SignaturePlacementRunnable implements Runnable {
    public final SignaturePlacementActivity activity;
    public final int DEFAULT_VALUE;

    public SignaturePlacementRunnable(SignaturePlacementActivity signaturePlacementActivity, int i) {
        this.DEFAULT_VALUE = i;
        this.activity = signaturePlacementActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.DEFAULT_VALUE;
        SignaturePlacementActivity signaturePlacementActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = SignaturePlacementActivity.DEFAULT_VALUE;
                signaturePlacementActivity.updatePadLayout();
                PageDrawing pageDrawing = (PageDrawing) signaturePlacementActivity.pageSignatures.get(signaturePlacementActivity.pageIndex);
                // A page with no saved drawing gets a new empty list, so the pad shows no strokes
                // for it.
                signaturePlacementActivity.signaturePad.setPaths(pageDrawing != null ? pageDrawing.paths : new ArrayList<>());
                break;
            default:
                int i3 = SignaturePlacementActivity.DEFAULT_VALUE;
                signaturePlacementActivity.updatePadLayout();
                break;
        }
    }
}
