package app.viewer;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixsator.htmlviewer.R;

/**
 * The About dialog of the settings page: the app's name, version and what it does.
 */
public final class WebViewDownloadAdapter extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_message, "9.5 (95)"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
