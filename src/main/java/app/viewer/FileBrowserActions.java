/*
 * Backs the project browser's folder actions. onText is the TextCallback for the new-folder prompt
 * and creates the folder inside the directory at the top of pathStack. showFileMenu builds a popup
 * for one File and routes the picked entry through onFileMenuItem to a picker, dialog or delete,
 * and successful changes end with refreshList.
 */
package app.viewer;

import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import app.core.ActionHandler;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.R;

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
        // mkdir returns false when the name already exists or the parent is missing. In that case
        // the list is not refreshed and no message is shown.
        if (new File((File) browser.pathStack.peek(), name).mkdir()) {
            browser.refreshList();
        }
    }

    public void showFileMenu(File file, View v) {
        ProjectFilesFragment browser = this.browser;

        PopupMenu popup = new PopupMenu(browser.getContext(), v);
        // Only folders get this extra first entry. The other five entries are added for files and
        // folders alike.
        if (file.isDirectory()) {
            popup.getMenu().add(browser.getString(2132017369));
        }
        popup.getMenu().add(browser.getString(2132017276));
        popup.getMenu().add(browser.getString(2132017943));
        popup.getMenu().add(browser.getString(2132017411));
        popup.getMenu().add(browser.getString(2132017592));
        popup.getMenu().add(browser.getString(2132017295));

        popup.setOnMenuItemClickListener(item -> onFileMenuItem(item, file));
        popup.show();
    }

    // Runs the file menu entry that was picked; the entries are told apart by their titles.
    public boolean onFileMenuItem(MenuItem item, File file) {
        ProjectFilesFragment browser = this.browser;
        String title = String.valueOf(item.getTitle());
        // Titles are compared with strings loaded from the same resource ids, so matching works in
        // any locale. If two ids gave equal text, the earlier branch would win.
        if (title.equals(browser.getString(2132017369))) {
            // new file inside this folder; ActionHandler also expands the folder
            browser.showInputDialog(browser.getString(R.string.project_new_file),
                    browser.getString(R.string.project_new_file_message),
                    browser.getString(R.string.project_file_name),
                    R.drawable.ic_project_file, new ActionHandler(4, browser, file));
        } else if (title.equals(browser.getString(2132017276))) {
            browser.showFolderPicker(file, false);
        } else if (title.equals(browser.getString(2132017592))) {
            browser.showFolderPicker(file, true);
        } else if (title.equals(browser.getString(2132017943))) {
            EditText input = new EditText(browser.requireContext());
            input.setSingleLine(true);
            input.setText(file.getName());
            // The field is prefilled with the current name. The positive button hands the File and
            // this EditText to DialogActionListener mode 0, which does the rename.
            new MaterialAlertDialogBuilder(browser.requireContext())
                    .setTitle(2132017943)
                    .setView(input)
                    .setPositiveButton(2132017943, new DialogActionListener(browser, file, input, 0))
                    .setNegativeButton(2132017221, null)
                    .show();
        } else if (title.equals(browser.getString(2132017411))) {
            // Folders show "-" instead of a size because File.length has no useful value for a
            // directory. The date uses the device's short date format.
            String details = browser.getString(R.string.project_file_info, file.getName(),
                    file.isDirectory() ? "-" : Formatter.formatShortFileSize(browser.requireContext(), file.length()),
                    DateFormat.getDateFormat(browser.requireContext()).format(file.lastModified()));
            new MaterialAlertDialogBuilder(browser.requireContext())
                    .setTitle(2132017411)
                    .setMessage(details)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (title.equals(browser.getString(2132017295))) {
            new MaterialAlertDialogBuilder(browser.requireContext())
                    .setTitle(2132017295)
                    .setMessage(browser.getString(R.string.project_delete_message, file.getName()))
                    .setPositiveButton(2132017295, (dialog, which) -> {
                        FirstFragment.deleteRecursively(file);
                        // The absolute path is dropped from the selection so that a deleted entry
                        // is not left selected.
                        browser.selectedPaths.remove(file.getAbsolutePath());
                        browser.refreshList();
                        browser.updateEditorSpinner();
                    })
                    .setNegativeButton(2132017221, null)
                    .show();
        }
        // This always returns true, so every click counts as handled, including titles that match
        // no branch.
        return true;
    }
}
