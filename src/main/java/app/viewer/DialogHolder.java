/*
 * Immutable pair that keeps a FirstFragment together with an AlertDialog so both can be passed on
 * as one object.
 */
package app.viewer;

import androidx.appcompat.app.AlertDialog;

import com.ixsator.htmlviewer.FirstFragment;

public final class DialogHolder {

    public final FirstFragment fragment;
    public final AlertDialog dialog;

    public DialogHolder(FirstFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
