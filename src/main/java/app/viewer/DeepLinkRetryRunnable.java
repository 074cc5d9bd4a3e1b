/*
 * Polls for the home FirstFragment on the activity's handler by alternating two modes. A check
 * (mode 1) either hands the ready fragment to the callback or schedules, after 50 ms, a mode 0
 * step that posts a fresh check with one retry fewer. For example, a first check with 2 retries
 * leads to checks at 2, 1 and 0 retries, about 100 ms apart in total, and the last failed check
 * logs a warning.
 */
package app.viewer;

import android.util.Log;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.MainActivity;

import androidx.core.util.Consumer;

// Waits until the home fragment is added and has a view, then hands it to the
// callback. mode 0 posts a new check with one retry fewer; the check retries
// every 50 ms while retries are left.
public final class DeepLinkRetryRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final Consumer<FirstFragment> callback;
    public final int retries;

    public DeepLinkRetryRunnable(MainActivity activity, Consumer<FirstFragment> callback, int retries, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
        this.retries = retries;
    }

    @Override
    public void run() {
        int mode = this.mode;
        int mRetriesLeft = retries;
        Consumer<FirstFragment> callback = this.callback;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.handler.post(new DeepLinkRetryRunnable(activity, callback, mRetriesLeft - 1, 1));
                return;
            default:
                // A one-element array lets the lambda store what it finds, since a lambda can only
                // capture effectively final locals; if several FirstFragments are visited, the
                // last one wins.
                FirstFragment[] firstFragment = new FirstFragment[1];
                MainActivity.forEachFragment(activity.getSupportFragmentManager(), f -> { if (f instanceof FirstFragment) firstFragment[0] = (FirstFragment) f; });
                FirstFragment holder = firstFragment[0];
                if (holder != null && holder.isAdded() && holder.getView() != null) {
                    callback.accept(holder);
                    return;
                }
                if (mRetriesLeft > 0) {
                    activity.handler.postDelayed(new DeepLinkRetryRunnable(activity, callback, mRetriesLeft, 0), 50L);
                    return;
                }
                Log.w("MainActivity", "Home fragment never became available for deep link");
                break;
        }
    }
}
