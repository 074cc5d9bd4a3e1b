package app.viewer;

import android.view.View;
import android.widget.PopupMenu;

import java.io.File;

// File and directory actions for the project browser: new folder, and the
// per-file popup menu.
public final class FileBrowserActions implements TextCallback {
    public FileBrowserActions(ProjectFilesFragment browser) {
        this.browser = browser;
    }

    public final ProjectFilesFragment browser;

    @Override
    public void onText(String name) {
        // mkdir returns false when the entry already exists or the parent is missing; the list is
        // refreshed only when a folder was really created inside the directory on top of
        // pathStack.
        if (new File(browser.pathStack.peek(), name).mkdir()) {
            browser.refreshList();
        }
    }

    public void showFileMenu(File file, View v) {
        ProjectFilesFragment browser = this.browser;

        PopupMenu popup = new PopupMenu(browser.l(), v);
        // This item is offered only for directories, so a file's menu has one entry fewer.
        if (file.isDirectory()) {
            popup.getMenu().add(browser.p(2132017369));
        }
        popup.getMenu().add(browser.p(2132017276));
        popup.getMenu().add(browser.p(2132017943));
        popup.getMenu().add(browser.p(2132017411));
        popup.getMenu().add(browser.p(2132017592));
        popup.getMenu().add(browser.p(2132017295));

        popup.setOnMenuItemClickListener(new io.github.rosemoe.sora.widget.component.n_2(1, browser, file));
        popup.show();
    }
}
