package app.viewer;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ixsator.htmlviewer.R;

import dispatch.BaseDialogFragment;
import builders.BlockLayout;
import alerts.AlertDialogParams;
import alerts.AlertDialog2;

/**
 * Feedback dialog with three cards, bound to ContactClickListener modes 0, 1 and 2 in that order.
 */
public class FeedbackDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog() {
        android.app.Activity activity = requireActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        TextView versionText = view.findViewById(R.id.feedbackVersionText);
        String versionStr = "9.5";
        versionText.setText(getFormattedString(new Object[]{versionStr}, R.string.version_text));

        ((MaterialCardView) view.findViewById(R.id.feedbackCardGitHub)).setOnClickListener(new ContactClickListener(this, 0));
        ((MaterialCardView) view.findViewById(R.id.feedbackCardEmail)).setOnClickListener(new ContactClickListener(this, 1));
        ((MaterialCardView) view.findViewById(R.id.feedbackCardRate)).setOnClickListener(new ContactClickListener(this, 2));

        android.content.Context ctx = requireActivity();
        BlockLayout builder = new BlockLayout(ctx);
        AlertDialogParams params = builder.params;
        // The custom view must be set on params before create() builds the dialog.
        params.customView = view;
        AlertDialog2 dialog = builder.create();

        ((MaterialButton) view.findViewById(R.id.feedbackCloseButton)).setOnClickListener(new DismissClickListener(dialog, 0));

        return dialog;
    }
}
