package app.viewer;

import java.io.File;

/**
 * One row of the project file tree: a file or folder at a depth, or (with emptyPlaceholder set and
 * no file) the "empty folder" row under an expanded folder that has no children.
 */
public final class FileTreeItem {
    public final File file;
    public final int depth;
    public final boolean expanded;
    public final boolean emptyPlaceholder;

    public FileTreeItem(File file, int depth, boolean expanded, boolean emptyPlaceholder) {
        this.file = file;
        this.depth = depth;
        this.expanded = expanded;
        this.emptyPlaceholder = emptyPlaceholder;
    }
}
