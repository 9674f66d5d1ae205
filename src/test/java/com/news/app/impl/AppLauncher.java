package com.news.app.impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this host (see README): the news stand-in, then the launcher activity under Robolectric;
 * prints the texts of the top screen and saves target/launcher.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        NewsServerProcess.ensureStarted();
        AppDriver driver = AppDriver.launch();
        driver.run(Long.getLong("launcher.millis", 8000L));
        System.out.println("Top screen: " + driver.top().getClass().getName());
        for (String text : driver.texts()) {
            System.out.println("  " + text);
        }
        System.out.println("Saved " + driver.screenshot("launcher").getAbsolutePath());
    }
}
