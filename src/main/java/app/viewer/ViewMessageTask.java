/*
 * Shows a short message on the page's view, chosen by mode, and only while the fragment is still
 * attached. Mode 0 and mode 1 also check that the view exists. Mode 2 and any other value use the
 * default branch.
 */
package app.viewer;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixsator.htmlviewer.HtmlViewPage;

public final class ViewMessageTask implements Runnable {

    public final int mode; // 2: QR code generation failed
    public final HtmlViewPage page;

    public ViewMessageTask(HtmlViewPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                HtmlViewPage p = page;
                if (p.isAdded() && p.getView() != null) {
                    DocumentUtils.showMessage(p.getView(), 2132017309, 0);
                }
            }
            case 1 -> {
                HtmlViewPage p = page;
                if (!p.isAdded()) {
                    return;
                }
                View root = p.getView();
                if (root == null) {
                    return;
                }
                String message = root.getContext().getString(2132018009);
                // Only shown below Android 13 (API 33).
                if (Build.VERSION.SDK_INT < 33) {
                    // The message is built from a string resource but is never shown on Android 13
                    // and above.
                    DocumentUtils.showMessageText(root, message, -1);
                }
            }
            default -> {
                Fragment fragment = page;
                if (fragment.isAdded()) {
                    DocumentUtils.showMessage(fragment.getView(), 2132017325, -1);
                }
            }
        }
    }
}
