/*
 * Holds one shared, precompiled pattern for opening HTML tags.
 */
package app.viewer;

import java.util.regex.Pattern;

public abstract class HtmlTags {
    /**
     * Needs a letter right after '<', so closing tags such as "</p>" and comments such as "<!--"
     * do not match.
     */
    public static final Pattern htmlTagPattern = Pattern.compile("<[a-zA-Z][^>]*>");
}
