package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.viewer.BillingManager;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheHomePage() {
        MainActivity a = startMain();
        assertEquals(0, a.viewPager.getCurrentItem());
        assertNotNull(home().getView());
        assertTrue(home().getView().isShown());
    }

    @Test
    public void purchaseMakesTheAppPremium() throws Exception {
        startMain();
        assertTrue(!BillingManager.isSubscribed(context()));
        purchase();
        assertTrue(BillingManager.isSubscribed(context()));
    }
}
