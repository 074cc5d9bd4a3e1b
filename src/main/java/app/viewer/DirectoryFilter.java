/*
 * Accepts only directories when used as a file filter, rejecting regular files.
 */
package app.viewer;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
