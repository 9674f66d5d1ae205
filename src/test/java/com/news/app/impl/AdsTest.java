/*
 * Drives the app under Robolectric through AppDriver, against a local news server started once for
 * the class. Each test launches the app, waits for the main screen and scrolls the list of the tab
 * on screen to its first row whose view type lies in 1655..1657. Once that row has come to rest it
 * reads the row's texts. One test checks the text of a loaded native ad, and that refreshing the
 * same row twice keeps the same title. The other test makes every native ad load fail and checks
 * that the row shows an entry from the app's other-apps config, and that a tap sends a view intent
 * for that entry's url.
 */
package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import core.news.apps.ad.RefreshableViewHolder;
import core.news.data.other.TmpOtherAppData;
import core.news.screen.main.NewsMainActivity;
import fb.baomoi.tin19h.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: scrolling a list brings ad rows from the ad network; a failed ad shows a fallback app that opens its market page. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Runs once before any test in the class, so the app's first requests find the server
     * answering.
     */
    @BeforeClass
    public static void server() throws Exception {
        NewsServerProcess.ensureStarted();
    }

    /**
     * NativeAd.setTestLoadError is a static setter, so a forced error would outlive its test;
     * clearing it after each test lets later tests load ads normally.
     */
    @After
    public void adsLoadAgain() {
        NativeAd.setTestLoadError(null);
    }

    /** The list of the tab on screen. */
    private static RecyclerView shownList(AppDriver driver) {
        // The page whose left edge equals the pager's scrollX is the one on screen. Pages without
        // a recycler_view are skipped. The result is null until the pager has laid out such a
        // page.
        ViewPager pager = driver.top().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.recycler_view) != null) {
                return page.findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /**
     * Returns the first adapter position with a view type in 1655..1657, or -1 if there is none. A
     * null list or adapter also gives -1, so runUntil can poll this before the list exists.
     */
    private static int adPosition(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type >= 1655 && type <= 1657) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the app, scrolls the list on screen to its first ad row and lets it come to rest; returns the row. */
    private static View scrollToAdRow(AppDriver driver) {
        // Each wait is bounded at 15 s, and the assertion fails if the main screen or an ad row
        // never appears.
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        assertTrue(driver.runUntil(() -> adPosition(shownList(driver)) >= 0, 15000));
        RecyclerView list = shownList(driver);
        int position = adPosition(list);
        // Scrolling smoothly lets the list settle as a finger fling would, rather than jumping
        // straight to the row.
        list.smoothScrollToPosition(position);
        driver.runUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && list.findViewHolderForAdapterPosition(position) != null, 5000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row at rest loads its ad; the answer comes back on the main looper.
        driver.runUntil(() -> text(row, R.id.tv_title).length() > 0, 3000);
        return row;
    }

    /**
     * A view that isn't VISIBLE reads as "", so a hidden tag compares equal to an empty string
     * below.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void scrolledListShowsAdRow() {
        AppDriver driver = AppDriver.launch();
        View row = scrollToAdRow(driver);
        // The ad texts in this run are expected to contain the placement id held in the app's
        // resources.
        String placement = driver.top().getString(R.string.native_fb_placement_id);
        // Passing the title as the message shows the actual text if the check fails.
        assertTrue(text(row, R.id.tv_title), text(row, R.id.tv_title).contains(placement));
        assertTrue(text(row, R.id.tv_desc).contains(placement));
        assertEquals("Learn More", text(row, R.id.tv_call_to_action));
        // A real ad leaves the other-apps tag hidden.
        assertEquals("", text(row, R.id.tv_other_apps_tag));

        // The row leaves the screen while its next ad loads, comes back and is refreshed again (as the list does
        // at rest): the ad that answers first is shown until the newer one answers.
        RecyclerView list = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // dy is the distance from the row's top to the list's bottom, e.g. 1000 - 300 = 700.
            // Scrolling by -700 pushes the row's top to 1000, just off the screen, and scrolling
            // by 700 brings it back to 300.
            int dy = list.getHeight() - row.getTop();
            list.scrollBy(0, -dy);
            list.scrollBy(0, dy);
            ((RefreshableViewHolder) holder).refresh();
            // The read is queued on the main looper behind whatever refresh has already posted, so
            // it records the title once that earlier work has run.
            new Handler(Looper.getMainLooper()).post(() -> shown.add(text(row, R.id.tv_title)));
        }
        // Two hundred milliseconds of looper time lets both refreshes and both reads run.
        driver.run(200);
        // Both reads must show the same ad title, with no blank or stale text between the two
        // refreshes.
        assertEquals(Arrays.asList("Ad " + placement, "Ad " + placement), shown);
    }

    @Test
    public void failedAdShowsFallbackAppWhoseTapOpensItsPage() {
        // A device with a store and a browser: market:// and http:// pages resolve.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // A VIEW filter for the market and http schemes, added to a registered activity, lets
        // these intents resolve on the shadow package manager.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        // From here every native ad load fails with this error, so the row falls back to an app
        // from the config.
        NativeAd.setTestLoadError(new AdError(1001, "No fill"));

        AppDriver driver = AppDriver.launch();
        View row = scrollToAdRow(driver);
        // A visible, non-empty other-apps tag marks a fallback row rather than an ad.
        assertTrue(text(row, R.id.tv_other_apps_tag).length() > 0);
        // The fallback apps come from the JSON in the api_other_app string resource, parsed here
        // with Gson the way the app reads it.
        TmpOtherAppData config = new Gson().fromJson(driver.top().getString(R.string.api_other_app), TmpOtherAppData.class);
        TmpOtherAppData.AppItem shown = null;
        // The shown app is matched by exact title; if titles repeat, the last match wins.
        for (TmpOtherAppData.AppItem app : config.apps) {
            if (app.title.equals(text(row, R.id.tv_title))) {
                shown = app;
            }
        }
        // Null here means the title shown is not from the config; the message shows the title.
        assertNotNull(text(row, R.id.tv_title), shown);
        assertEquals(shown.desc, text(row, R.id.tv_desc));
        assertEquals(shown.actionName, text(row, R.id.tv_call_to_action));

        row.performClick();
        // AppDriver puts intents aimed at other packages into externalIntents, so the tap is
        // complete once that list is non-empty.
        assertTrue(driver.runUntil(() -> !driver.externalIntents.isEmpty(), 3000));
        Intent sent = driver.externalIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The intent's data must be exactly the app's url string from the config.
        assertEquals(shown.url, sent.getDataString());
    }
}
