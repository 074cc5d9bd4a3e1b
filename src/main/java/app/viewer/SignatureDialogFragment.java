package app.viewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.material.button.MaterialButton;
import com.ixsator.htmlviewer.SignaturePadView;

import app.ui.ActionClickListener;
import androidx.fragment.app.DialogFragment;
/* left out with the inlined body of setStyle in onCreate:
import android.util.Log;
import dispatch.FragmentManager;
*/

public class SignatureDialogFragment extends DialogFragment {
    public SignaturePlacementListener listener;
    public SignaturePadView signaturePad;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NORMAL, 2132082993);
        /* left out: the inlined body of DialogFragment.setStyle (its debug log and private fields), replaced by setStyle above:
        if (FragmentManager.isLoggingEnabled(2)) {
            // Mirrors the log line the framework writes when a style is set.
            Log.d("FragmentManager", "Setting style and theme for DialogFragment " + this + " to 0, 2132082993");
        }
        mStyle = 0;
        // Style 0 keeps the normal dialog frame. Both are set in onCreate so they apply when the
        // dialog is built.
        mTheme = 2132082993;
        */
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(2131558479, viewGroup, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window exists only after super.onStart. -1 and -2 make it full width with
            // wrap-content height.
            dialog.getWindow().setLayout(-1, -2);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.signaturePad = (SignaturePadView) view.findViewById(2131362649);
        MaterialButton materialButton = (MaterialButton) view.findViewById(2131361987);
        MaterialButton materialButton2 = (MaterialButton) view.findViewById(2131361991);
        MaterialButton materialButton3 = (MaterialButton) view.findViewById(2131361988);
        MaterialButton materialButton4 = (MaterialButton) view.findViewById(2131361990);
        MaterialButton materialButton5 = (MaterialButton) view.findViewById(2131361989);
        CheckBox checkBox = (CheckBox) view.findViewById(2131362030);
        // The saved-signature button is shown only when a saved file exists.
        materialButton2.setVisibility(WordConverterHelper.getSavedSignatureFile(requireContext()).exists() ? 0 : 8);
        // These action codes must match the switch in SignatureActionClickListener.
        materialButton4.setOnClickListener(new SignatureActionClickListener(this, 0));
        materialButton5.setOnClickListener(new SignatureActionClickListener(this, 1));
        materialButton.setOnClickListener(new SignatureActionClickListener(this, 2));
        materialButton2.setOnClickListener(new SignatureActionClickListener(this, 3));
        materialButton3.setOnClickListener(new ActionClickListener(15, this, checkBox));
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignaturePlacementListener) {
            // If the host does not implement the listener, listener stays null and the
            // saved-signature action leaves the dialog open.
            this.listener = (SignaturePlacementListener) context;
        }
    }
}
