/*
 * Shows a project folder as an expandable tree in a RecyclerView and imports picked files into it.
 * pathStack holds the folder being viewed, and selectedPaths holds the absolute paths of folders
 * whose children are listed inline. buildTree flattens both into FileTreeItem rows, and
 * refreshList hands those rows to the adapter. updateEmptyState keeps the empty view, delete
 * button and back callback in step with that state. updateEditorSpinner rebuilds the preview
 * page's file list when the host is ProjectEditorActivity, and static helpers list and copy
 * folders for the move or copy picker.
 */
package app.viewer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ProjectFilesFragment extends Fragment {
    /**
     * Read from the "projectPath" argument in onCreate; onCreateView and showFolderPicker build a
     * File from it, so it must be set before the view is created.
     */
    public String projectPath;
    /**
     * Holds File objects; the top is the folder whose tree is shown. onCreateView resets it to
     * just the project root, and onResume enables the back callback only when it holds more than
     * one entry.
     */
    public final Stack pathStack = new Stack();
    public FileTreeAdapter fileAdapter;
    public TextView emptyText;
    public ImageView deleteButton;
    public View emptyView;
    public RecyclerView recyclerView;
    /**
     * Created and registered in onAttach; onPause, onResume and updateEmptyState switch it on and
     * off.
     */
    public dispatch.D_2 backCallback;
    /**
     * Absolute path strings. buildTree expands any folder whose path is in the set, and a
     * non-empty set makes the delete button visible.
     */
    public final HashSet selectedPaths = new HashSet();

    /** Tree order: folders before files, each group by name, ignoring case. */
    public static final Comparator<File> FOLDERS_FIRST = (a, b) -> a.isDirectory() != b.isDirectory()
            ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());

    /**
     * Depth-first: adds every folder below dir, but not dir itself, in listFiles order, with each
     * folder placed before its own subfolders. A folder that cannot be listed (listFiles returns
     * null) adds nothing.
     */
    public static void collectDirectories(java.io.File dir, java.util.ArrayList result) {
        java.io.File[] children = dir.listFiles();
        if (children == null) return;
        for (java.io.File child : children) {
            if (child.isDirectory()) {
                result.add(child);
                collectDirectories(child, result);
            }
        }
    }

    /**
     * Creates dest and any missing parents, then repeats the copy for each child by name,
     * recursing into folders and copying files with copyFile. A same-named file already in dest is
     * overwritten. If source cannot be listed, only the empty dest is left.
     */
    public static void copyDirectory(java.io.File source, java.io.File dest) throws IOException {
        if (!dest.exists()) dest.mkdirs();
        java.io.File[] children = source.listFiles();
        if (children == null) return;
        for (java.io.File child : children) {
            java.io.File destChild = new java.io.File(dest, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, destChild);
            } else {
                copyFile(child, destChild);
            }
        }
    }

    /**
     * Both streams are closed by try-with-resources even when a read or write throws, and the
     * IOException reaches the caller. FileOutputStream truncates an existing dest first.
     */
    public static void copyFile(File source, File dest) throws IOException {
        try (InputStream fis = new FileInputStream(source); OutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fis.read(buffer);
                // read returns -1 at end of stream; with a non-empty buffer it blocks rather than
                // returning 0.
                if (read <= 0) break;
                fos.write(buffer, 0, read);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ProjectPagerAdapter supplies this argument; without it projectPath stays null, while
        // onCreateView needs it set.
        BaseBundle args = getArguments();
        if (args != null) {
            this.projectPath = args.getString("projectPath");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout parameters; attach is false because the fragment
        // manager attaches the returned view itself.
        View root = inflater.inflate(2131558486, container, false);
        this.emptyText = (TextView) root.findViewById(2131362756);
        this.emptyView = root.findViewById(2131362141);
        this.deleteButton = (ImageView) root.findViewById(2131361972);
        // This listener and the one on the floating button below differ only by their code, 0 here
        // and 1 there.
        this.deleteButton.setOnClickListener(new DialogButtonClickListener(this, 0));
        this.recyclerView = (RecyclerView) root.findViewById(2131362583);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        File projectRoot = new File(this.projectPath);
        // Clearing before the push makes a recreated view start again at the root, with a single
        // root entry rather than one per creation.
        this.pathStack.clear();
        this.pathStack.push(projectRoot);
        // The adapter's first rows come from the root that was just pushed.
        this.fileAdapter = new FileTreeAdapter(this.currentEntries(), new FileBrowserActions(this), new FileBrowserActions(this), 0);
        this.recyclerView.setAdapter(this.fileAdapter);
        this.updateEmptyState();
        ((ExtendedFloatingActionButton) root.findViewById(2131362152)).setOnClickListener(new DialogButtonClickListener(this, 1));
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.pathStack.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Keeps the callback off while this page is not in front.
        if (this.backCallback != null) this.backCallback.setEnabled(false);
        // Tabs are the only way to the preview, so leaving the list passes on any file it added
        // there, whatever its type (the calls after each change cover HTML files only).
        this.updateEditorSpinner();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Going back is possible only below the root, that is, with two or more folders on the
        // stack.
        if (this.backCallback != null) this.backCallback.setEnabled(this.pathStack.size() > 1);
        // Reloads rows from disk, since files may have changed while the page was away.
        if (!this.pathStack.isEmpty()) this.refreshList();
        this.updateEmptyState();
        this.updateEditorSpinner();
    }

    /**
     * Appends one FileTreeItem for each entry of directory, sorted by FOLDERS_FIRST, at the given
     * depth. An expanded folder's children follow it at once at depth + 1, so the list comes out
     * in display order. An expanded folder that is empty or cannot be listed gets a single
     * placeholder item with a null file and the last flag set. For example, a root holding folder
     * css (expanded, with a.css) and index.html yields css@0, a.css@1, index.html@0. Calls past
     * depth 12 return nothing, so depth 12 is the deepest row.
     */
    public final void buildTree(File directory, int depth, ArrayList list) {
        if (depth > 12) return;
        Object sorted;
        File[] children = directory.listFiles();
        if (children == null) {
            sorted = Collections.EMPTY_LIST;
        } else {
            // Arrays.asList gives a fixed-size list backed by the array, which Collections.sort
            // can reorder in place.
            List listChildren = Arrays.asList(children);
            Collections.sort(listChildren, FOLDERS_FIRST);
            sorted = listChildren;
        }
        for (File file : (List<File>) sorted) {
            boolean isExpanded = file.isDirectory() && this.selectedPaths.contains(file.getAbsolutePath());
            list.add(new FileTreeItem(file, depth, isExpanded, false));
            if (!isExpanded) continue;
            // The folder is listed here only to tell an empty folder from a filled one; the
            // recursive call reads it again for the actual rows.
            File[] subChildren = file.listFiles();
            List sortedSubs;
            if (subChildren == null) {
                sortedSubs = Collections.EMPTY_LIST;
            } else {
                sortedSubs = Arrays.asList(subChildren);
                Collections.sort(sortedSubs, FOLDERS_FIRST);
            }
            if (sortedSubs.isEmpty()) {
                list.add(new FileTreeItem(null, depth + 1, false, true));
                continue;
            }
            buildTree(file, depth + 1, list);
        }
    }

    public final ArrayList currentEntries() {
        ArrayList list = new ArrayList();
        // Falls back to the project root when the stack is empty, for example after onDestroy
        // cleared it.
        File dir = this.pathStack.isEmpty() ? new File(this.projectPath) : (File) this.pathStack.peek();
        this.buildTree(dir, 0, list);
        return list;
    }

    /**
     * Rescans the project through listPreviewableFiles and rewrites the preview page's filePaths
     * and fileNames, then puts a fresh adapter on its spinner. If no current file is set, or that
     * file no longer exists, it switches to the first file and renders it; otherwise it moves the
     * spinner back to the current file's row. Nothing happens until the preview page exists,
     * because ProjectPagerAdapter sets fileFragment only when it creates that page.
     */
    public final void updateEditorSpinner() {
        // Only update spinner if in editor mode
        if (!(this.getActivity() instanceof ProjectEditorActivity)) {
            return;
        }

        PreviewFragment fileFrag = ((ProjectEditorActivity) this.getActivity()).pagerAdapter.fileFragment;

        if (fileFrag != null) {
            // This is the list object the preview fragment holds, so it is cleared and refilled
            // below rather than replaced.
            ArrayList fileNames = fileFrag.fileNames;

            if (fileFrag.projectPath != null) {
                fileFrag.filePaths = PreviewFragment.listPreviewableFiles(new File(fileFrag.projectPath));
                fileNames.clear();

                for (String path : (ArrayList<String>) fileFrag.filePaths) {
                    fileNames.add(new File(path).getName());
                }

                if (fileFrag.fileSpinner != null) {
                    ArrayAdapter spinnerAdapter = new ArrayAdapter(
                        fileFrag.getContext(),
                        android.R.layout.simple_spinner_item,
                        fileNames
                    );
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fileFrag.fileSpinner.setAdapter(spinnerAdapter);

                    // Example: with filePaths [a.html, b.html] and the current file deleted,
                    // a.html becomes current, row 0 is selected and it renders. With an empty list
                    // neither branch runs, and currentFilePath keeps its old value.
                    if (!fileFrag.filePaths.isEmpty()
                            && (fileFrag.currentFilePath == null || !new File(fileFrag.currentFilePath).exists())) {
                        fileFrag.currentFilePath = (String) fileFrag.filePaths.get(0);
                        fileFrag.fileSpinner.setSelection(0);
                        fileFrag.renderCurrentFile();
                    } else if (fileFrag.filePaths.contains(fileFrag.currentFilePath)) {
                        // The new adapter starts on the first row; the file on show keeps its row.
                        fileFrag.fileSpinner.setSelection(fileFrag.filePaths.indexOf(fileFrag.currentFilePath));
                    }
                }

                // Runs whether or not the spinner exists.
                fileFrag.updateEmptyState();
            }
        }
    }

    /**
     * Rebuilds every row from disk and redraws the whole list with notifyDataSetChanged. Before
     * onCreateView the adapter is null, so only the empty state is updated.
     */
    public final void refreshList() {
        if (this.fileAdapter != null) {
            this.fileAdapter.items = this.currentEntries();
            this.fileAdapter.notifyDataSetChanged();
        }
        this.updateEmptyState();
    }

    /**
     * Offers the root followed by every folder under it, in collectDirectories order. displayNames
     * is built in the same order as pickerDirs, so a tapped row's index picks the matching folder
     * in FileMoveDialogListener, which also gets the copy flag and sourceFile. The copy flag also
     * chooses the title.
     */
    public final void showFolderPicker(File sourceFile, boolean copy) {
        File root = new File(this.projectPath);
        ArrayList directories = new ArrayList();
        directories.add(root);
        ArrayList<File> pickerDirs = directories;
        collectDirectories(root, pickerDirs);
        ArrayList displayNames = new ArrayList();

        for (java.io.File dir : pickerDirs) {
            String relativeName;
            File rootFile = new File(this.projectPath);

            try {
                String rootPath = rootFile.getCanonicalPath();
                String dirPath = dir.getCanonicalPath();
                // Canonical paths resolve symbolic links and "." or ".." parts. Example: root
                // /data/p with folder /data/p/css/img gives "css/img", while the root itself gives
                // "" and is shown as the string resource below.
                if (dirPath.startsWith(rootPath)) {
                    relativeName = dirPath.substring(rootPath.length());
                    if (relativeName.startsWith("/")) {
                        relativeName = relativeName.substring(1);
                    }
                } else {
                    relativeName = dir.getName();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                relativeName = dir.getName();
            }

            if (relativeName.isEmpty()) {
                relativeName = this.getString(2132017370);
            }

            displayNames.add(relativeName);
        }

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this.getContext());
        dialogBuilder.setTitle(copy ? 2132017593 : 2132017277);
        // toArray(new String[0]) yields a String[], which Java accepts as a CharSequence[].
        CharSequence[] items = (CharSequence[]) displayNames.toArray(new String[0]);
        FileMoveDialogListener pickListener = new FileMoveDialogListener(this, pickerDirs, copy, sourceFile);
        /* left out: AlertController.AlertParams internals, replaced by setItems below
        g.d_2 params = (g.d_2) dialogBuilder.n;
        params.m = items;
        params.o = pickListener;
        */
        dialogBuilder.setItems(items, pickListener);
        // A null listener means the button just closes the dialog.
        dialogBuilder.setNegativeButton(2132017221, null);
        dialogBuilder.show();
    }

    /**
     * Inflates a custom layout, shows it in a dialog, then fills the views in it. Each lookup is
     * checked for null, so a view missing from the layout is skipped rather than failing. The
     * views already exist when the dialog is shown, because they come from the layout inflated
     * beforehand.
     */
    public final void showInputDialog(CharSequence titleText, CharSequence subtitleText, CharSequence hint, int iconRes, TextCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View dialogView = inflater.inflate(2131558465, null);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.getContext(), 2132082993);
        /* left out: AlertController.AlertParams internals, replaced by setView below
        ((g.d_2) builder.n).p = dialogView;
        */
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        ImageView iconView = (ImageView) dialogView.findViewById(2131362101);
        TextView titleView = (TextView) dialogView.findViewById(2131362103);
        TextView subtitleView = (TextView) dialogView.findViewById(2131362102);
        TextInputLayout inputLayout = (TextInputLayout) dialogView.findViewById(2131362255);
        TextInputEditText inputEdit = (TextInputEditText) dialogView.findViewById(2131362254);

        MaterialButton confirmButton = (MaterialButton) dialogView.findViewById(2131362015);
        MaterialButton cancelButton = (MaterialButton) dialogView.findViewById(2131362064);

        if (iconView != null) iconView.setImageResource(iconRes);
        if (titleView != null) titleView.setText(titleText);
        if (subtitleView != null) subtitleView.setText(subtitleText);
        if (inputLayout != null) inputLayout.setHint(hint);
        // 1 is InputType.TYPE_CLASS_TEXT, a plain single-line text field.
        if (inputEdit != null) inputEdit.setInputType(1);

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new DismissClickListener(dialog, 1));
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new NameConfirmListener(
                this,
                inputEdit,
                inputLayout,
                dialog,
                callback
            ));
        }
    }

    /**
     * Empty is judged by the adapter's rows, not by whether the folder is empty. An expanded empty
     * folder still adds a placeholder row, so only a root with no entries at all, or a null
     * adapter, shows the empty view.
     */
    public final void updateEmptyState() {
        if (this.emptyText != null) {
            this.emptyText.setText(2132017371);
        }

        if (this.backCallback != null) {
            // Enabled whenever any folder is expanded.
            this.backCallback.setEnabled(!this.selectedPaths.isEmpty());
        }

        if (this.deleteButton != null) {
            // 8 is View.GONE and 0 is View.VISIBLE, so the button shows only while selectedPaths
            // holds an entry.
            this.deleteButton.setVisibility(this.selectedPaths.isEmpty() ? 8 : 0);
        }

        if (this.emptyView != null && this.recyclerView != null) {
            boolean isEmpty = this.fileAdapter == null || ((ArrayList) this.fileAdapter.items).size() == 0;
            this.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            this.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 1001 with resultCode -1, which is Activity.RESULT_OK, and
        // non-null data.
        if (requestCode == 1001 && resultCode == -1 && data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                String filename = null;

                // For content URIs the name comes from the provider's _display_name column; if
                // that gives nothing, the last path segment of the URI is used below.
                if (uri.getScheme().equals("content")) {
                    Cursor cursor = this.getContext().getContentResolver().query(uri, null, null, null, null);

                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex("_display_name");
                            if (nameIndex >= 0) {
                                filename = cursor.getString(nameIndex);
                            }
                        }
                    } catch (Throwable closeErr) {
                        try {
                            cursor.close();
                        } catch (Throwable innerClose) {
                            closeErr.addSuppressed(innerClose);
                        }

                        throw closeErr;
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (filename == null) {
                    filename = uri.getLastPathSegment();
                }

                if (filename != null && !filename.isEmpty()) {
                    // Only the last name part is used so the file stays in the current folder
                    File destination = new File((File) this.pathStack.peek(), new File(filename).getName());
                    boolean opened = false;

                    try {
                        java.io.InputStream inputStream = this.getContext().getContentResolver().openInputStream(uri);

                        try {
                            // FileOutputStream truncates a file of the same name, so an import
                            // replaces it. opened becomes true only after the file exists, so a
                            // failure opening either stream deletes nothing.
                            java.io.OutputStream outputStream = new java.io.FileOutputStream(destination);
                            opened = true;

                            try {
                                byte[] buffer = new byte[8192];

                                int bytesRead;

                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }

                                this.refreshList();

                                // Compared in lower case, so PAGE.HTM counts as well.
                                if (filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".htm")) {
                                    this.updateEditorSpinner();
                                }
                            } catch (Throwable outputCloseErr) {
                                try {
                                    outputStream.close();
                                } catch (Throwable outputInnerErr) {
                                    outputCloseErr.addSuppressed(outputInnerErr);
                                }

                                throw outputCloseErr;
                            }

                            outputStream.close();
                        } catch (Throwable inputCloseErr) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable inputInnerErr) {
                                    inputCloseErr.addSuppressed(inputInnerErr);
                                }
                            }

                            throw inputCloseErr;
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ex) {
                        // A failed import removes the partly written file and tells the user
                        ex.printStackTrace();
                        if (opened) destination.delete();
                        this.refreshList();
                        DocumentUtils.showMessage(this.getView(), R.string.import_failed, 0);
                    }
                }
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A new callback is made on each attach. It is registered with this fragment as lifecycle
        // owner, so the dispatcher uses it only while the fragment is started and drops it when
        // the fragment is destroyed.
        this.backCallback = new dispatch.D_2(2, this);
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, this.backCallback);
    }
}
