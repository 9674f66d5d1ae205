/*
 * Robolectric tests of the app's start: a launch through AppDriver must reach the main screen with
 * the configured tabs in order, and the core splash screen, which has no config to load, must show
 * an error status and a retry button that fails again.
 */
package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;
import core.news.screen.main.NewsMainActivity;
import fb.baomoi.tin19h.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher reads the config and opens the main screen with its tabs; a config that can't load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test launches the app.
        NewsServerProcess.ensureStarted();
    }

    @Test
    public void launcherOpensMainScreenWithConfiguredTabs() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        // Lets the tab layout fill after the main activity comes on top.
        driver.run(300);
        TabLayout tabs = driver.top().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Sport", "Tech", "Update"), titles);
    }

    @Test
    public void splashWithoutConfigShowsStatusAndRetry() {
        // The core splash has no config source of its own: its load always fails.
        core.news.screen.splash.SplashActivity splash =
                Robolectric.buildActivity(core.news.screen.splash.SplashActivity.class).setup().get();
        // Runs the main looper until the failed load shows the retry button, at most 10 s.
        AppDriver.runLooper(() -> splash.findViewById(R.id.ib_retry).getVisibility() == View.VISIBLE, 10000);
        TextView status = splash.findViewById(R.id.tv_status);
        assertEquals(splash.getString(R.string.msg_err_unknown), status.getText().toString());
        // Retrying runs the load again; it fails the same way, so the button and status show
        // again.
        splash.findViewById(R.id.ib_retry).performClick();
        AppDriver.runLooper(() -> splash.findViewById(R.id.ib_retry).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, status.getVisibility());
    }
}
