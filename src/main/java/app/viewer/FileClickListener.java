/*
 * Handles taps on file-tree rows. Mode 0 acts on the tapped file through the adapter's listener.
 * Directories toggle their path in the browser fragment's selected-path set and redraw the list.
 * Files go by format code to an image preview dialog, PdfViewerActivity or WordViewerActivity, and
 * anything else opens in the editor page of a hosting ProjectEditorActivity. Any other mode hands
 * the file and view to the long-click callback's file menu.
 */
package app.viewer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.WordViewerActivity;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.io.File;
import java.util.HashSet;

public final class FileClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 for the primary tap action, any other value for the file
     * menu.
     */
    public final int mode;
    public final FileTreeAdapter holder;
    public final File file;

    public FileClickListener(FileTreeAdapter fileTreeAdapter, File file, int i) {
        this.mode = i;
        this.holder = fileTreeAdapter;
        this.file = file;
    }

    public @Override
    void onClick(View view) {
        int i = this.mode;
        File file = this.file;
        FileTreeAdapter fileTreeAdapter = this.holder;
        switch (i) {
            case 0:
                // With no listener set, a tap does nothing.
                FileBrowserActions fileBrowserActions = (FileBrowserActions) fileTreeAdapter.listener;
                if (fileBrowserActions != null) {
                    ProjectFilesFragment projectFilesFragment = fileBrowserActions.browser;
                    HashSet hashSet = projectFilesFragment.selectedPaths;
                    // Checks run in order and the first match wins: the image test uses only the
                    // file name, and the next two inspect the File itself.
                    if (file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        // remove returns false when the path was absent, so one call toggles it: a
                        // first tap adds the absolute path and a second tap removes it.
                        if (!hashSet.remove(absolutePath)) {
                            hashSet.add(absolutePath);
                        }
                        projectFilesFragment.refreshList();
                    } else if (WordConverterHelper.getFormatForFileName(file.getName()) == 13) {
                        ImagePreviewFragment.newInstance(file.getAbsolutePath()).show(projectFilesFragment.getParentFragmentManager(), "image_viewer");
                    } else if (WordConverterHelper.getFormatForFile(file) == 14) {
                        Intent intent = new Intent(projectFilesFragment.getActivity(), PdfViewerActivity.class);
                        intent.setData(Uri.fromFile(file));
                        projectFilesFragment.startActivity(intent);
                    } else if (WordConverterHelper.getFormatForFile(file) == 15) {
                        Intent intent2 = new Intent(projectFilesFragment.getActivity(), WordViewerActivity.class);
                        intent2.setData(Uri.fromFile(file));
                        projectFilesFragment.startActivity(intent2);
                    } else if (projectFilesFragment.getActivity() instanceof ProjectEditorActivity) {
                        // Files with no dedicated viewer open only when the host is a
                        // ProjectEditorActivity; otherwise the tap is ignored.
                        ProjectEditorActivity projectEditorActivity = (ProjectEditorActivity) projectFilesFragment.getActivity();
                        String absolutePath2 = file.getAbsolutePath();
                        ViewPager2 viewPager2 = projectEditorActivity.viewPager;
                        if (viewPager2 != null && projectEditorActivity.pagerAdapter != null) {
                            // The pager moves to page 1 before any load, even when the file is
                            // already open.
                            viewPager2.setCurrentItem(1);
                            EditorFragment editorFragment = projectEditorActivity.pagerAdapter.editorFragment;
                            if (editorFragment != null) {
                                File currentFile = editorFragment.file;
                                // Loading is skipped when the editor already shows the same
                                // absolute path, so a repeat tap only switches pages.
                                if (currentFile == null || !absolutePath2.equals(currentFile.getAbsolutePath())) {
                                    editorFragment.loadFile(new File(absolutePath2));
                                    EditorFragment.OnTitleUpdateListener titleListener = editorFragment.titleListener;
                                    if (titleListener != null) {
                                        // Read after loadFile so the title shows the newly loaded
                                        // file; a null file leaves the title unchanged.
                                        File openedFile = editorFragment.file;
                                        if (openedFile != null) {
                                            String name = openedFile.getName();
                                            // The cast requires the title listener to be the
                                            // ProjectEditorActivity itself, and any other
                                            // implementation throws ClassCastException here.
                                            Toolbar toolbar = ((ProjectEditorActivity) titleListener).toolbar;
                                            if (toolbar != null) {
                                                toolbar.setTitle(name);
                                            }
                                        }
                                    }
                                    CodeEditor codeEditor = editorFragment.editor;
                                    if (codeEditor != null) {
                                        // Any search running in the editor is stopped once a
                                        // different file has been loaded.
                                        codeEditor.getSearcher().stopSearch();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // This is the same callback used for long presses, and a null value means no menu.
                FileBrowserActions fileBrowserActions2 = (FileBrowserActions) fileTreeAdapter.longClickCallback;
                if (fileBrowserActions2 != null) {
                    fileBrowserActions2.showFileMenu(file, view);
                    break;
                }
                break;
        }
    }
}
