/*
 * Visits fragments one at a time; only FirstFragment instances get updateNetworkState with the
 * stored flag, and any other fragment is ignored.
 */
package app.viewer;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import android.util.Log;

import com.ixsator.htmlviewer.FirstFragment;

// Refreshes the premium state of each FirstFragment it is given.
public final class PremiumStateConsumer implements Consumer {

    public final boolean premium;

    public PremiumStateConsumer(boolean premium) {
        this.premium = premium;
    }

    @Override
    public void accept(Object visitor) {
        boolean premium = this.premium;
        Fragment fragment = (Fragment) visitor;
        if (fragment instanceof FirstFragment) {
            // An exception from the update is logged together with the fragment instead of being
            // thrown back to the caller.
            try {
                ((FirstFragment) fragment).updateNetworkState(premium);
            } catch (Exception e) {
                Log.e("MainActivity", "Error refreshing premium state for " + fragment, e);
            }
        }
    }
}
