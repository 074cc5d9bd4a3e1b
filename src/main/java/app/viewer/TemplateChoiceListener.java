/*
 * Handles a pick in a dialog list: position 0 opens a built-in Hello World HTML page, and any
 * other position opens the content given at construction, both through the fragment's openRawHtml.
 */
package app.viewer;

import android.content.DialogInterface;

import com.ixsator.htmlviewer.FirstFragment;

public final class TemplateChoiceListener implements DialogInterface.OnClickListener {

    public final FirstFragment fragment;
    public final String content;

    public TemplateChoiceListener(FirstFragment fragment, String content) {
        this.fragment = fragment;
        this.content = content;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String templateContent = (which == 0)
            ? "<!DOCTYPE html>\n<html>\n<head>\n<title>New File</title>\n</head>\n<body>\n<h1>Hello World</h1>\n</body>\n</html>"
            : this.content;
        fragment.openRawHtml(templateContent);
    }
}
