package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheHomePage() {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            ShadowLooper.idleMainLooper();
            MainActivity a = c.get();
            assertEquals(0, a.viewPager.getCurrentItem());
            FirstFragment[] home = new FirstFragment[1];
            MainActivity.forEachFragment(a.getSupportFragmentManager(), f -> { if (f instanceof FirstFragment) home[0] = (FirstFragment) f; });
            assertNotNull(home[0]);
            assertNotNull(home[0].getView());
        }
    }
}
