package viewer;

import android.view.View;
import android.widget.AdapterView;

import androidx.preference.PreferenceManager;

import com.ixsator.htmlviewer.FirstFragment;

/**
 * The home page's browser-agent spinner (kind 0): entry 0 fetches pages as a desktop browser,
 * entry 1 as a mobile one. The choice is kept in the "mobile_site" preference that the page loader
 * and the viewer read.
 */
public final class AgentSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final FirstFragment fragment;

    public AgentSelectionListener(int kind, FirstFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getContext() == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit()
                .putBoolean("mobile_site", position == 1).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
