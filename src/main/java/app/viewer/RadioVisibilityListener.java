/*
 * Shows the text input layout only while the radio button with id 2131362576 is checked, hiding it
 * otherwise, and moves focus into its field when it appears.
 */
package app.viewer;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputLayout;

public final class RadioVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final TextInputLayout inputLayout;
    public final EditText editText;

    public RadioVisibilityListener(TextInputLayout textInputLayout, EditText editText) {
        this.inputLayout = textInputLayout;
        this.editText = editText;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        boolean showInput = checkedId == 2131362576;
        // 0 and 8 are View.VISIBLE and View.GONE, so the hidden input takes no space.
        this.inputLayout.setVisibility(showInput ? 0 : 8);
        if (showInput) {
            this.editText.requestFocus();
        }
    }
}
