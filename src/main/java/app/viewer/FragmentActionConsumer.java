package app.viewer;

import androidx.core.util.Consumer;

import android.content.Intent;

import com.ixsator.htmlviewer.FirstFragment;

// Runs a deep-link action on the home fragment; mode 0 opens the PDF document picker.
public final class FragmentActionConsumer implements Consumer {
    public final int mode;

    public FragmentActionConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object arg) {
        int action = mode;
        // The argument must be a FirstFragment. Any other type throws ClassCastException.
        FirstFragment hostFragment = (FirstFragment) arg;
        switch (action) {
            case 0:
                // Only openable PDF documents are offered.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/pdf");
                // An exception from c0 goes to onDocumentPickerUnavailable and is not passed on.
                try {
                    hostFragment.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    hostFragment.onDocumentPickerUnavailable();
                }
                break;
            /* left out: kinds 1 and 2 call FirstFragment members that no version of it in the tree
               has (handleShortcutAction, handleDefaultShortcutAction); kind 1 is created only by
               DialogChoiceListener2, which nothing constructs, and kind 2 by nothing at all.
            case 1:
                hostFragment.handleShortcutAction();
                break;
            default:
                hostFragment.handleDefaultShortcutAction();
                break;
            */
        }
    }
}
