/*
 * Click listener for ProjectFilesFragment whose kind picks the action. Kind 0 clears the
 * fragment's selection and refreshes its list. Any other kind opens a custom-view dialog whose
 * buttons pass choices back to the fragment.
 */
package app.viewer;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final ProjectFilesFragment owner;

    public DialogButtonClickListener(ProjectFilesFragment projectFilesFragment, int i) {
        this.kind = i;
        this.owner = projectFilesFragment;
    }

    @Override
    public final void onClick(View view) {
        // Every kind other than 0 takes the dialog branch.
        switch (this.kind) {
            case 0:
                ProjectFilesFragment projectFilesFragment = this.owner;
                // With nothing selected the click does nothing, so the list is not refreshed for
                // no reason.
                if (projectFilesFragment.selectedPaths.isEmpty()) {
                    return;
                }
                projectFilesFragment.selectedPaths.clear();
                projectFilesFragment.refreshList();
                return;
            default:
                ProjectFilesFragment projectFilesFragment2 = this.owner;
                // The layout is inflated with no parent because the dialog, not an existing view
                // hierarchy, hosts it.
                View dialogView = LayoutInflater.from(projectFilesFragment2.getContext()).inflate(2131558463, null);
                MaterialAlertDialogBuilder blockLayout = new MaterialAlertDialogBuilder(projectFilesFragment2.getContext(), 2132082993);
                /* left out: AlertController.AlertParams internals, replaced by setView below
                ((AlertDialogParams) blockLayout.params).view = dialogView;
                */
                blockLayout.setView(dialogView);
                AlertDialog dialog = blockLayout.create();
                // The dialog is created before the buttons are wired, so each listener can be
                // handed it.
                dialog.show();
                MaterialButton materialButton = (MaterialButton) dialogView.findViewById(2131361882);
                MaterialButton materialButton2 = (MaterialButton) dialogView.findViewById(2131361883);
                MaterialButton materialButton3 = (MaterialButton) dialogView.findViewById(2131361894);
                MaterialButton materialButton4 = (MaterialButton) dialogView.findViewById(2131361865);
                // Each button is wired only if the inflated layout has it. The first three pass
                // choices 0, 1 and 2, with the fragment and the dialog, to ChoiceClickListener;
                // the fourth gets a DismissClickListener bound to the dialog.
                if (materialButton != null) {
                    materialButton.setOnClickListener(new ChoiceClickListener(projectFilesFragment2, dialog, 0));
                }
                if (materialButton2 != null) {
                    materialButton2.setOnClickListener(new ChoiceClickListener(projectFilesFragment2, dialog, 1));
                }
                if (materialButton3 != null) {
                    materialButton3.setOnClickListener(new ChoiceClickListener(projectFilesFragment2, dialog, 2));
                }
                if (materialButton4 != null) {
                    materialButton4.setOnClickListener(new DismissClickListener(dialog, 2));
                    break;
                }
                break;
        }
    }
}
