/*
 * Runs one signature-dialog button action, chosen at construction. Actions 0 and 1 undo and redo
 * on the pad, and 2 clears it. Any other value loads the saved signature image and passes it to
 * the placement activity.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.view.View;

import com.ixsator.htmlviewer.SignaturePadView;
import com.ixsator.htmlviewer.SignaturePlacementActivity;

import java.io.File;

public final class SignatureActionClickListener implements View.OnClickListener {
    public final int action;
    public final SignatureDialogFragment fragment;

    public SignatureActionClickListener(SignatureDialogFragment signatureDialogFragment, int i) {
        this.action = i;
        this.fragment = signatureDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.fragment.signaturePad.undo();
                return;
            case 1:
                this.fragment.signaturePad.redo();
                return;
            case 2:
                {
                    // Clearing both stroke lists and the stroke in progress, then marking the pad
                    // blank and redrawing, empties it with nothing left to redo.
                    SignaturePadView signaturePad = this.fragment.signaturePad;
                    signaturePad.paths.clear();
                    signaturePad.undonePaths.clear();
                    signaturePad.currentPath = null;
                    signaturePad.blank = true;
                    signaturePad.invalidate();
                    return;
                }
            default:
                {
                    SignatureDialogFragment fragment = this.fragment;
                    File file = WordConverterHelper.getSavedSignatureFile(fragment.requireContext());
                    Bitmap bitmap;
                    // If the saved file is missing or decoding gives null, nothing is placed and
                    // the dialog stays open.
                    if (!file.exists()) {
                        bitmap = null;
                    } else {
                        bitmap = WordConverterHelper.decodeScaledBitmap(file.getAbsolutePath());
                    }
                    if (bitmap != null) {
                        SignaturePlacementListener listener = fragment.listener;
                        // The dialog is dismissed only after a listener has received the bitmap;
                        // with no listener it stays open.
                        if (listener != null) {
                            ((SignaturePlacementActivity) listener).placeSignature(bitmap, 2, 140);
                            fragment.dismiss();
                        }
                    }
                    return;
                }
        }
    }
}
