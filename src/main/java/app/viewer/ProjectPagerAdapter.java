/*
 * Supplies the project editor's three pages to ViewPager2: the file tree at 0, the editor at 1 and
 * the preview at 2. Each page gets projectPath as its "projectPath" argument. The editor and
 * preview fragments are kept in fields when created, so other code such as
 * ProjectFilesFragment.updateEditorSpinner can reach them. Those fields stay null until ViewPager2
 * asks for the page.
 */
package app.viewer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixsator.htmlviewer.ProjectEditorActivity;

public final class ProjectPagerAdapter extends FragmentStateAdapter {
    public final String projectPath;
    public EditorFragment editorFragment;
    public PreviewFragment fileFragment;

    public ProjectPagerAdapter(ProjectEditorActivity activity, String path) {
        super(activity);
        this.projectPath = path;
    }

    @Override
    public final Fragment createFragment(int position) {
        String path = this.projectPath;
        if (position == 0) {
            ProjectFilesFragment fragment = new ProjectFilesFragment();
            Bundle args = new Bundle();
            args.putString("projectPath", path);
            fragment.setArguments(args);
            return fragment;
        } else if (position == 1) {
            EditorFragment fragment = new EditorFragment();
            Bundle args = new Bundle();
            args.putString("projectPath", path);
            fragment.setArguments(args);
            // Each call overwrites the field, so it always points to the editor instance made
            // last.
            this.editorFragment = fragment;
            return fragment;
        } else if (position != 2) {
            return new Fragment();
        } else {
            PreviewFragment fragment = new PreviewFragment();
            Bundle args = new Bundle();
            args.putString("projectPath", path);
            fragment.setArguments(args);
            this.fileFragment = fragment;
            return fragment;
        }
    }

    @Override
    public final int getItemCount() {
        return 3;
    }
}
