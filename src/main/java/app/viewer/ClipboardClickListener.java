/*
 * Copies a fixed string to the system clipboard when a view is clicked, then shows a short toast
 * through the owning inspector dialog's context. The int passed at construction selects only the
 * clip label, and the same toast message is shown for every label.
 */
package app.viewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixsator.htmlviewer.R;

public final class ClipboardClickListener implements View.OnClickListener {
    public final ElementInspectorDialog fragment;
    public final int DEFAULT_VALUE;
    public final String text;

    public ClipboardClickListener(ElementInspectorDialog elementInfoFragment, String str, int i) {
        this.DEFAULT_VALUE = i;
        this.fragment = elementInfoFragment;
        this.text = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Case 0 labels the clip "HTML" and any other value labels it "CSS Selector".
        // requireContext throws if the fragment is no longer attached, and the toast is shown even
        // when no clipboard manager is returned.
        switch (this.DEFAULT_VALUE) {
            case 0:
                ElementInspectorDialog elementInfoFragment = this.fragment;
                ClipboardManager clipboardManager = (ClipboardManager) elementInfoFragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("HTML", this.text));
                }
                Toast.makeText(elementInfoFragment.requireContext(), R.string.html_copied, 0).show();
                break;
            default:
                ElementInspectorDialog elementInfoFragment2 = this.fragment;
                ClipboardManager clipboardManager2 = (ClipboardManager) elementInfoFragment2.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager2 != null) {
                    clipboardManager2.setPrimaryClip(ClipData.newPlainText("CSS Selector", this.text));
                }
                Toast.makeText(elementInfoFragment2.requireContext(), R.string.html_copied, 0).show();
                break;
        }
    }
}
