/*
 * Feeds a ViewPager2 with one NavHostFragment per entry in graphIds, and each host gets the
 * navigation graph stored at its position.
 */
package app.viewer;

import android.os.Bundle;

import com.ixsator.htmlviewer.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class NavGraphPagerAdapter extends FragmentStateAdapter {
    public final int[] graphIds = {2131820544, 2131820547, 2131820545, 2131820546, 2131820548};

    public NavGraphPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public final Fragment createFragment(int position) {
        // position runs from 0 to 4, since getItemCount returns the array length; a zero id would
        // leave the host with no arguments.
        int graphId = graphIds[position];
        Bundle bundle = null;
        if (graphId != 0) {
            bundle = new Bundle();
            bundle.putInt("android-support-nav:fragment:graphId", graphId);
        }
        Fragment navHostFragment = new NavHostFragment();
        if (bundle != null) {
            navHostFragment.setArguments(bundle);
        }
        return navHostFragment;
    }

    @Override
    public final int getItemCount() {
        return graphIds.length;
    }
}
