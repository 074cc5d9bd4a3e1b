/*
 * Reacts to a toggle-group selection on one of two screens, chosen by kind. Kind 0 moves the
 * lesson list to the page of the checked button, and any other value updates the signature
 * placement state. Events for a button being unchecked are ignored in both cases.
 */
package app.viewer;

import com.ixsator.htmlviewer.LearnFragment;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.SignaturePlacementActivity;

import com.google.android.material.button.MaterialButtonToggleGroup;
import app.tasks.ShowPageRunnable;

public final class OptionSelectedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int kind;
    public final Object target;

    public OptionSelectedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int id, boolean checked) {
        switch (kind) {
            case 0: {
            LearnFragment lf = (LearnFragment) target;
            if (checked) {
                // Posting defers the page switch until the list's message queue runs it, after
                // this callback returns.
                lf.recyclerView.post(new ShowPageRunnable(lf, id, 2));
            }
            break;
        }
        default: {
            SignaturePlacementActivity hf = (SignaturePlacementActivity) target;
            int defVal = SignaturePlacementActivity.DEFAULT_VALUE;
            if (checked) {
                // The type button turns on drawing on the pad and clears any placement. Every
                // other button turns drawing off and stores its id. It sets pendingAction to 1 for
                // date, 2 for stamp and 0 for anything else.
                if (id == R.id.btn_type) {
                    hf.dirty = true;
                    hf.signaturePad.setInteractive(true);
                    hf.selectPlacement(null);
                } else {
                    // dirty is cleared for every non-type choice, so only the type mode leaves it
                    // set.
                    hf.dirty = false;
                    hf.signaturePad.setInteractive(false);
                    hf.selectedToggleId = id;
                    if (id == R.id.btn_date) {
                        hf.pendingAction = 1;
                    } else if (id == R.id.btn_stamp) {
                        hf.pendingAction = 2;
                    } else {
                        hf.pendingAction = 0;
                    }
                }
            }
            break;
        }
        }
    }
}
