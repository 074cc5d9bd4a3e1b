/*
 * Opens the info dialog of the given MainActivity on click; both branches of the action switch do
 * the same thing, so the action number does not change the result.
 */
package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void onClick(View v) {
        switch (action) {
            case 0 -> {
                int value = MainActivity.UNSET_VALUE;
                activity.getClass();
                FileOpenUtils.showInfoDialog(activity);
            }
            default -> {
                int value = MainActivity.UNSET_VALUE;
                activity.getClass();
                FileOpenUtils.showInfoDialog(activity);
            }

        }
    }
}
