package app.viewer;

import compat.AppAlertDialog;

import com.ixsator.htmlviewer.FirstFragment;

public final class DialogHolder {

    public final FirstFragment fragment;
    public final AppAlertDialog dialog;

    /**
     * Holds a fragment and a dialog together. Both references are fixed at construction.
     */
    public DialogHolder(FirstFragment fragment, AppAlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
