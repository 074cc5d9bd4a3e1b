/*
 * Builds the feedback dialog from a custom layout. It fills in a version label, wires the three
 * contact cards to ContactClickListener with modes 0, 1 and 2, and wraps the view in a Material
 * alert dialog. The close button gets a DismissClickListener bound to that dialog, so it can only
 * be wired after create returns.
 */
package app.viewer;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ixsator.htmlviewer.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class FeedbackDialog extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        android.app.Activity activity = requireActivity();
        // No parent is given because the builder attaches the view as the dialog's content through
        // setView.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        TextView versionText = view.findViewById(R.id.feedbackVersionText);
        // The version shown is fixed text and is not read from the installed package.
        String versionStr = "9.5";
        versionText.setText(getString(R.string.version_text, versionStr));

        ((MaterialCardView) view.findViewById(R.id.feedbackCardGitHub)).setOnClickListener(new ContactClickListener(this, 0));
        ((MaterialCardView) view.findViewById(R.id.feedbackCardEmail)).setOnClickListener(new ContactClickListener(this, 1));
        ((MaterialCardView) view.findViewById(R.id.feedbackCardRate)).setOnClickListener(new ContactClickListener(this, 2));

        android.content.Context ctx = requireActivity();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        ((MaterialButton) view.findViewById(R.id.feedbackCloseButton)).setOnClickListener(new DismissClickListener(dialog, 0));

        return dialog;
    }
}
