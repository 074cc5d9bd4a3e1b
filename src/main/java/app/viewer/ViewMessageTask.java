package app.viewer;

import android.os.Build;
import android.view.View;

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
        // Mode 0 and mode 1 need p.u() and a rootView. Only mode 1 checks the Android version.
        switch (mode) {
            case 0 -> {
                HtmlViewPage p = page;
                if (p.u() && p.rootView != null) {
                    ToastHelper.showMessage(p.rootView, 2132017309, 0);
                }
            }
            case 1 -> {
                HtmlViewPage p = page;
                if (!p.u()) {
                    return;
                }
                View root = p.rootView;
                if (root == null) {
                    return;
                }
                String message = root.getContext().getString(2132018009);
                // Only shown below Android 13 (API 33).
                if (Build.VERSION.SDK_INT < 33) {
                    ToastHelper.showMessageText(root, message, -1);
                }
            }
            // Handles mode 2 and any other value.
            default -> {
                f0.u_2 fragment = page;
                if (fragment.u()) {
                    ToastHelper.showMessage(fragment.X, 2132017325, -1);
                }
            }
        }
    }
}
