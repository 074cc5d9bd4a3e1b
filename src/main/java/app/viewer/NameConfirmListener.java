/*
 * Used as the confirm button's click handler so the dialog stays open while the name is invalid.
 * Only a valid name reaches the TextCallback.
 */
package app.viewer;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;

// Confirms the name dialog: rejects an empty name with an error on the input
// layout, otherwise closes the dialog and passes the name on.
public final class NameConfirmListener implements View.OnClickListener {
    public NameConfirmListener(ProjectFilesFragment browser, TextInputEditText nameField, TextInputLayout inputLayout, AlertDialog dialog, TextCallback l) {
        this.browser = browser;
        this.nameField = nameField;
        this.inputLayout = inputLayout;
        this.dialog = dialog;
        this.listener = l;
    }

    public final ProjectFilesFragment browser;
    public final TextInputEditText nameField;
    public final TextInputLayout inputLayout;
    public final AlertDialog dialog;
    public final TextCallback listener;

    @Override
    public final void onClick(View view) {
        // The text is trimmed, so "  " counts as empty. A missing field is also treated as empty
        // and only shows the error.
        String name = nameField != null ? nameField.getText().toString().trim() : "";
        if (name.isEmpty()) {
            if (inputLayout != null) {
                inputLayout.setError(browser.getString(2132017834));
            }
            return;
        }

        if (inputLayout != null) {
            inputLayout.setError(null);
        }
        // The dialog is closed before the callback runs, so anything the callback shows appears
        // after the dialog is gone.
        dialog.dismiss();
        listener.onText(name);
    }
}
