package dispatch;

import androidx.activity.OnBackPressedCallback;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.WebViewAct;

import app.viewer.ProjectFilesFragment;

/**
 * Back-press callback of the app's screens, chosen by kind. The target must be the type each kind
 * casts to: 2 ProjectFilesFragment, 3 FirstFragment, 9 WebViewAct. The screens enable and disable it
 * while they are shown.
 */
public final class D_2 extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public D_2(int kind, Object target) {
        // Off until the screen enables it (on resume), so a page kept in the pager does not take back presses.
        super(false);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 9: {
                // Back goes back in the page history; with nothing to go back to, the browser
                // leaves for the home page.
                WebViewAct web = (WebViewAct) target;
                if (web.webView != null && web.webView.canGoBack()) {
                    web.webView.goBack();
                } else {
                    web.openStartPageIfNeeded();
                }
                return;
            }
            case 2: {
                // Project file explorer: back leaves a subfolder, else collapses the expanded
                // folders (the callback is enabled only while one of these applies).
                ProjectFilesFragment files = (ProjectFilesFragment) target;
                if (files.pathStack.size() > 1) {
                    files.pathStack.pop();
                } else {
                    files.selectedPaths.clear();
                }
                files.refreshList();
                return;
            }
            case 3: {
                // Home page: back first empties the URL box (the callback is enabled only while it
                // holds text); the next back leaves as usual.
                FirstFragment home = (FirstFragment) target;
                if (home.urlInput != null) {
                    home.urlInput.setText("");
                    home.urlInput.clearFocus();
                }
                setEnabled(false);
                return;
            }
            default:
                return;
        }
    }
}
