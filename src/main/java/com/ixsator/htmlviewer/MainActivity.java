package com.ixsator.htmlviewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.viewer.ActivityStartupRunnable;
import app.viewer.BillingManager;
import app.viewer.DeepLinkRetryRunnable;
import app.viewer.NavGraphPagerAdapter;
import app.viewer.PremiumStateConsumer;
import app.viewer.ResultListener;
import app.viewer.WordConverterHelper;

/**
 * Hosts the five pages (home, browser, history, learn, settings), each a navigation graph in a
 * ViewPager2 page, switched by the bottom navigation.
 */
public class MainActivity extends AppCompatActivity {
    public static int UNSET_VALUE;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public ViewPager2 viewPager;
    /** The bottom navigation item of each page, in page order. */
    public final int[] menuItemIds = {R.id.nav_page_home, R.id.nav_page_browser, R.id.nav_page_history, R.id.nav_page_learn, R.id.nav_page_settings};
    public BottomNavigationView bottomNavigation;
    public AdView adView;
    /** Tells every home page and the banner when the subscription state changes. */
    private final ResultListener premiumListener = subscribed -> {
        forEachFragment(getSupportFragmentManager(), new PremiumStateConsumer(subscribed));
        updateBottomAd(viewPager.getCurrentItem());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new NavGraphPagerAdapter(this));
        viewPager.setOffscreenPageLimit(4);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            for (int i = 0; i < menuItemIds.length; i++) {
                if (menuItemIds[i] == item.getItemId()) {
                    viewPager.setCurrentItem(i);
                    return true;
                }
            }
            return false;
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                updateBottomAd(position);
            }
        });
        adView = findViewById(R.id.adView);
        boolean premium = BillingManager.isSubscribed(this);
        new ActivityStartupRunnable(this, adView, premium).run();
        BillingManager.getInstance(this).stateListeners.add(premiumListener);
        if (savedInstanceState == null) {
            InAppReviewManager.getInstance(this).incrementSessionCount();
            // The first launch shows the onboarding, which records onboarding_shown when it ends.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("onboarding_shown", false)) {
                startActivity(new Intent(this, OnboardingActivity.class));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Code that Try it hands to the viewer is opened by the home page when it resumes.
        if (WordConverterHelper.cachedText != null) {
            selectTab(0);
        }
    }

    @Override
    protected void onDestroy() {
        BillingManager.getInstance(this).stateListeners.remove(premiumListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /** Visits every fragment of the manager and, depth first, of their child managers. */
    public static void forEachFragment(FragmentManager manager, Consumer<Fragment> visitor) {
        for (Fragment fragment : manager.getFragments()) {
            visitor.accept(fragment);
            if (fragment.isAdded()) {
                forEachFragment(fragment.getChildFragmentManager(), visitor);
            }
        }
    }

    /** Shows the home page and hands its FirstFragment to the action once it has a view. */
    public void runOnHomeFragment(Consumer<FirstFragment> action) {
        selectTab(0);
        handler.post(new DeepLinkRetryRunnable(this, action, 3, 1));
    }

    public void selectTab(int page) {
        viewPager.setCurrentItem(page, false);
    }

    /** The banner shows on the home page only, and never for subscribers. */
    public void updateBottomAd(int page) {
        if (adView != null) {
            adView.setVisibility(page == 0 && !BillingManager.isSubscribed(this) ? View.VISIBLE : View.GONE);
        }
    }
}
