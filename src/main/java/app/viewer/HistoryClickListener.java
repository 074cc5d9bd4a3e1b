/*
 * Serves the history screen's clear-search button and its go-home control through a mode fixed at
 * construction, acting on the fields of the HistoryFragment it was built with.
 */
package app.viewer;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.ixsator.htmlviewer.HistoryFragment;
import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.R;

// mode 0 clears the search input and hides its clear button; otherwise
// returns to the home tab.
public final class HistoryClickListener implements View.OnClickListener {
    public final int mode;
    public final HistoryFragment fragment;

    public HistoryClickListener(HistoryFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                fragment.searchInput.setText("");
                fragment.clearSearchButton.setVisibility(View.GONE);
                break;
            default:
                // When the host is MainActivity, the home tab is selected through it; any other
                // host falls back to navigating to nav_home with the fragment's NavController.
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).selectTab(0);
                } else {
                    NavHostFragment.findNavController(fragment).navigate(R.id.nav_home);
                }
                break;
        }
    }
}
