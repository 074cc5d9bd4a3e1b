package app.viewer;

import android.graphics.Bitmap;

/**
 * Host of the signature dialogs: receives a finished signature bitmap to place on the page.
 * sourceId tells where it came from (1 typed, 2 drawn or saved) and keys the width remembered for
 * that source; widthDp is the width used when none is remembered.
 */
public interface SignaturePlacementListener {
    void placeSignature(Bitmap bitmap, int sourceId, int widthDp);
}
