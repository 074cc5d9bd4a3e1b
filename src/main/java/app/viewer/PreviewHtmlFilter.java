/*
 * Accepts only names like preview_42.html, with a preview_ prefix and a .html suffix; the
 * directory argument is ignored.
 */
package app.viewer;

import java.io.File;
import java.io.FilenameFilter;

public final class PreviewHtmlFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return str.startsWith("preview_") && str.endsWith(".html");
    }
}
