package viewer;

import android.view.View;

/**
 * Action of a snackbar that only closes it: a snackbar hides itself after any action click, so
 * there is nothing else to do.
 */
public final class DismissClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
