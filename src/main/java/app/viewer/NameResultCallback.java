/*
 * When a barcode scan succeeds, puts the barcode's raw value into FirstFragment's URL text along
 * with a fixed string resource, then asks InAppReviewManager for a review with the value 5;
 * requireActivity throws if the fragment is detached.
 */
package app.viewer;

import com.ixsator.htmlviewer.FirstFragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.ixsator.htmlviewer.InAppReviewManager;

public final class NameResultCallback implements OnSuccessListener<Barcode> {

    public final FirstFragment fragment;

    public NameResultCallback(FirstFragment firstFragment) {
        this.fragment = firstFragment;
    }

    @Override
    public void onSuccess(Barcode barcode) {
        String str = barcode.getRawValue();
        this.fragment.setUrlText(str, this.fragment.getString(2132017927));
        InAppReviewManager.getInstance(this.fragment.requireActivity()).requestReview(this.fragment.requireActivity(), 5);
    }
}
