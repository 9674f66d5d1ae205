/*
 * Drives the main screen's tab lists and the search list against the local news server, through
 * AppDriver under Robolectric. It reads lists through the visible ContentListFragment and its
 * NewsAdapter, counting only Post items. The tests cover first-page binding, tab switches and a
 * tap on the selected tab, pull-to-refresh and load-more across pages and providers. They also
 * cover debounced search, a refresh when the connection comes back, and exiting with a second back
 * press. Each test resets the view type in the shared settings, and some tests change the shared
 * app config in place.
 */
package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import core.news.AppConfigHolder;
import core.news.adapter.NewsAdapter;
import core.news.data.config.DataProviderConfig;
import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.screen.content.ContentListFragment;
import core.news.screen.detail.NewsDetailActivity;
import core.news.screen.main.NewsMainActivity;
import core.news.screen.search.SearchActivity;
import core.news.settings.AppSettings;
import fb.baomoi.tin19h.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4, 16, 22 and 23: the lists of the main screen and of search, against the news stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @BeforeClass
    public static void server() throws Exception {
        NewsServerProcess.ensureStarted();
    }

    /**
     * Runs before each test, so every test starts from the same list layout whatever earlier tests
     * changed.
     */
    @Before
    public void freshInstall() {
        // The settings singleton outlives a test in this JVM; a fresh install lists in view type 0.
        if (AppSettings.getInstance() != null) {
            AppSettings.getInstance().setViewType(0);
        }
    }

    /**
     * Returns only after the main screen is on top and its shown list holds at least one post, so
     * each test starts from a loaded first page.
     */
    private static AppDriver mainScreen() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        assertTrue(driver.runUntil(() -> posts(shownList(driver)).size() > 0, 15000));
        return driver;
    }

    private static TabLayout.Tab tab(AppDriver driver, int index) {
        return ((TabLayout) driver.top().findViewById(R.id.tab_layout)).getTabAt(index);
    }

    /**
     * Clicks the tab's view, which is the parent of its custom view, as a finger tap would, rather
     * than calling select().
     */
    private static void tap(TabLayout.Tab tab) {
        ((View) tab.getCustomView().getParent()).performClick();
    }

    /** The list that the top screen shows now: the pager's current page, or the search list. */
    private static ContentListFragment shownList(AppDriver driver) {
        // A breadth-first walk: child fragments are appended to the same list while it is being
        // iterated, so nested fragments are visited after their parents. The first
        // ContentListFragment that has a view and a user-visible hint is returned, and null if
        // there is none.
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) driver.top()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f instanceof ContentListFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (ContentListFragment) f;
            }
            fragments.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static NewsAdapter adapter(ContentListFragment list) {
        return (NewsAdapter) list.getRecyclerView().getAdapter();
    }

    /**
     * Collects titles of Post items only, so ad and loading rows don't count. A null list, adapter
     * or item list gives an empty result, which lets runUntil poll early.
     */
    private static List<String> posts(ContentListFragment list) {
        List<String> titles = new ArrayList<>();
        if (list != null && adapter(list) != null && adapter(list).getItems() != null) {
            for (IFlexItem item : adapter(list).getItems()) {
                if (item instanceof Post) {
                    titles.add(item.getTitle());
                }
            }
        }
        return titles;
    }

    /**
     * Pre-order text collection. Unlike AppDriver.texts, it includes views that aren't visible.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * A 100000-pixel scroll reaches the end of any list in these tests, which triggers load-more.
     */
    private static void scrollToEnd(ContentListFragment list) {
        list.getRecyclerView().scrollBy(0, 100000);
    }

    /** Drags the list down as a finger would, then ends the spinner's settle animation. */
    private static void pullDown(ViewGroup swipe) throws Exception {
        // The gesture is one down at y=50, moves from 60 to 450 in steps of 30, then up at 450 at
        // 500 ms. That is far enough past the spinner's trigger distance to start a refresh.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // Robolectric steps view animations without drawing, so the platform's View.onAnimationEnd (the
        // spinner's cue to call its refresh listener) never comes; deliver it as the last frame would.
        View circle = swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(1) : swipe.getChildAt(0);
        // getMethod finds only public methods, so this relies on the spinner view's class
        // declaring onAnimationEnd public.
        java.lang.reflect.Method end = circle.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle);
    }

    @Test
    public void browseTabs() {
        AppDriver driver = mainScreen();
        ContentListFragment home = shownList(driver);
        assertEquals(10, posts(home).size());
        Post newest = (Post) adapter(home).getItem(0);
        assertEquals("Football: fans vote for new club badge", newest.getTitle());
        View row = home.getRecyclerView().getChildAt(0);
        // The row shows, in this order, the title, the summary and the formatted date, with no
        // other text.
        assertEquals(Arrays.asList(newest.getTitle(), "Supporters chose a simple blue shield as the club's new badge.",
                newest.getFormattedUpdatedDate(driver.top())), texts(row, new ArrayList<>()));
        assertTrue(driver.runUntil(() -> ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable() != null, 10000));

        tap(tab(driver, 2));
        ContentListFragment tech = shownList(driver);
        assertNotSame(home, tech);
        // A tab seen for the first time shows its loading layout until its first page arrives.
        assertTrue(tech.getView().findViewById(R.id.layout_loading).isShown());
        assertTrue(driver.runUntil(() -> posts(tech).size() == 6, 10000));
        assertEquals("Bus stops get live arrival screens", posts(tech).get(0));
        assertFalse(tech.getView().findViewById(R.id.layout_loading).isShown());

        IFlexItem first = adapter(tech).getItem(0);
        // Tapping the tab that is already selected refreshes its list. The count stays at 6, but
        // the first item is a new object.
        tap(tab(driver, 2));
        assertTrue(tech.isRefresh());
        assertTrue(driver.runUntil(() -> !tech.isRefresh(), 10000));
        assertEquals(6, posts(tech).size());
        assertNotSame(first, adapter(tech).getItem(0));
    }

    @Test
    public void pullToRefresh() throws Exception {
        AppDriver driver = mainScreen();
        ContentListFragment home = shownList(driver);
        List<String> page1 = posts(home);
        scrollToEnd(home);
        // Scrolling to the end loads page 2, 10 + 10 = 20. Returning to the top before pulling is
        // needed, because the pull only starts a refresh when the list is at its top.
        assertTrue(driver.runUntil(() -> posts(home).size() == 20, 10000));
        driver.run(300);
        home.getRecyclerView().scrollToPosition(0);
        driver.run(300);

        pullDown((ViewGroup) home.getView().findViewById(R.id.swipe_refresh_layout));
        assertTrue(home.isRefresh());
        assertTrue(driver.runUntil(() -> !home.isRefresh(), 10000));
        // After a refresh, the list holds exactly the first page again, with page 2 dropped.
        assertEquals(page1, posts(home));
    }

    @Test
    public void loadMoreToLastPage() {
        AppDriver driver = mainScreen();
        // Tech as a tab whose first provider has no paging (an empty page var), then a second provider.
        AppConfigHolder.getInstance().getDataProviderConfig("tech").setPageVar("");
        AppConfigHolder.getInstance().getAppConfig().navItems.get(2).getProviders().add(new Gson().fromJson("{\"provider_id\": "
                + "\"more\", \"pid\": \"local\", \"group_id\": \"g_tech\", \"url\": \"http://127.0.0.1:8765/api/posts?cat=sport&\", "
                + "\"page_var\": \"page\"}", DataProviderConfig.class));
        tap(tab(driver, 1));
        ContentListFragment sport = shownList(driver);
        assertTrue(driver.runUntil(() -> posts(sport).size() == 10, 10000));
        List<Integer> inserted = new ArrayList<>();
        adapter(sport).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(adapter(sport).getItem(start).getViewType());
            }
        });
        // Page 2 brings the list to 20 and page 3 to 27. The following scrolls keep it at 27,
        // since a page that comes back empty ends loading.
        for (int size : new int[] {20, 27, 27, 27, 27}) {
            driver.run(300);
            scrollToEnd(sport);
            assertTrue(driver.runUntil(() -> posts(sport).size() == size, 10000));
        }
        driver.run(500);
        // Twenty-seven distinct titles mean no page was added twice.
        assertEquals(27, new HashSet<>(posts(sport)).size());
        // One loading row (shimmer) for each page asked: 2, 3 and the empty 4th; none after the end.
        assertEquals(3, Collections.frequency(inserted, 1700));
        // No loading row remains once the end is reached.
        assertEquals(0, adapter(sport).countViewType(1700));

        // The first provider's one page is not asked again: load-more goes on to the second provider.
        tap(tab(driver, 2));
        ContentListFragment tech = shownList(driver);
        assertTrue(driver.runUntil(() -> posts(tech).size() == 6, 10000));
        driver.run(300);
        scrollToEnd(tech);
        // The tech tab's single page of 6 plus one page of 10 from the second provider gives 16.
        assertTrue(driver.runUntil(() -> posts(tech).size() == 16, 10000));
    }

    @Test
    public void searchWithDebounceMoreAndOpen() {
        AppDriver driver = mainScreen();
        // The menu button opens the settings dialog as a child fragment of the main fragment,
        // where the search entry lives.
        driver.top().findViewById(R.id.ib_menu).performClick();
        driver.run(300);
        Fragment tabs = ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentByTag("NewsMainFragment");
        Fragment dialog = tabs.getChildFragmentManager().findFragmentByTag("SettingDialog");
        dialog.getView().findViewById(R.id.tv_search).performClick();
        assertTrue(driver.runUntil(() -> driver.top() instanceof SearchActivity, 5000));
        driver.run(800);
        ContentListFragment search = shownList(driver);
        assertTrue(posts(search).isEmpty()); // opened with an empty keyword

        EditText input = driver.top().findViewById(R.id.search_src_text);
        input.setText("in t");
        driver.run(200);
        input.setText(""); // cleared within the debounce: nothing is searched
        driver.run(1500);
        assertTrue(posts(search).isEmpty());
        input.setText("in t");
        driver.run(200);
        input.setText("in two");
        driver.run(300);
        assertTrue(posts(search).isEmpty()); // still within the 500 ms debounce
        assertTrue(driver.runUntil(() -> posts(search).size() == 10, 10000));
        // The result header names the count and the keyword in quotes.
        assertTrue(texts(driver.top().getWindow().getDecorView(), new ArrayList<>()).contains("10 results for \"in two\""));
        driver.run(300);
        scrollToEnd(search);
        // Load-more adds the remaining 2 results to the first 10.
        assertTrue(driver.runUntil(() -> posts(search).size() == 12, 10000));

        String title = posts(search).get(0);
        search.getRecyclerView().scrollToPosition(0);
        driver.run(300);
        // The click goes to the row's layout_content, which is the part that opens the post.
        search.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_content).performClick();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsDetailActivity, 5000));
        // The detail screen is checked by showing the tapped post's title.
        assertTrue(driver.runUntil(() -> texts(driver.top().getWindow().getDecorView(), new ArrayList<>()).contains(title), 10000));
    }

    /** What the system does when the connection changes: new active network, then the sticky broadcast. */
    private static void connectivity(NetworkInfo info, boolean connected) {
        // The active network is set before the broadcast, so a receiver that asks
        // ConnectivityManager sees the same state as the extras.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    @Test
    public void backOnlineRefreshesLists() {
        AppDriver driver = mainScreen();
        ContentListFragment home = shownList(driver);
        IFlexItem first = adapter(home).getItem(0);
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        connectivity(online, true); // no drop before: nothing to do
        driver.run(500);
        // The same item object means that no reload happened.
        assertSame(first, adapter(home).getItem(0));

        // A disconnected Wi-Fi network with no connectivity marks the drop that a later reconnect
        // answers.
        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED), false);
        driver.run(300);
        connectivity(online, true);
        // Coming back online reloads the list: the first item is a new object and the refresh has
        // finished.
        assertTrue(driver.runUntil(() -> adapter(home).getItem(0) != first && !home.isRefresh(), 10000));
        assertEquals(10, posts(home).size());
    }

    @Test
    public void backTwiceExits() {
        AppDriver driver = mainScreen();
        driver.back();
        // The first back only shows this toast, and the main screen stays on top.
        assertEquals(driver.top().getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof NewsMainActivity);
        driver.back();
        // The second back finishes the activity. AppDriver then pops it, leaving no activity on
        // top.
        assertNull(driver.top());
    }
}
