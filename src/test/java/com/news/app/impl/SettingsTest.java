/*
 * Robolectric tests that launch the app through AppDriver, wait for the main screen's list to
 * fill, then use its settings menu and check the screen, dialog, saved setting or outgoing intent
 * each entry leads to. Small helpers find views and drive gestures: shown walks the window's view
 * tree for the visible view with an id; list, tapRow, read and titles build on it; swipeToStart
 * and dragUpOneRow send raw touch sequences. Before each test, fake store and mail apps are
 * registered and the settings and config singletons are reset; the reset runs again after each
 * test. The server is started once for the class, before any launch.
 */
package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;
import core.news.AppConfigHolder;
import core.news.adapter.NewsAdapter;
import core.news.adapter.holder.BaseHolder;
import core.news.data.config.TabItem;
import core.news.data.post.Post;
import core.news.data.post.PostGroup;
import core.news.screen.bookmark.BookmarkActivity;
import core.news.screen.detail.NewsDetailActivity;
import core.news.screen.main.NewsMainActivity;
import core.news.settings.AppSettings;
import fb.baomoi.tin19h.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 13, 14, 15, 17, 18, 20: the settings menu of the main screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application: source of the package manager, strings and shared preferences
     * used in setup and assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class, before any test launches the app.
        NewsServerProcess.ensureStarted();
    }

    /** The device has a store app (market: links) and a mail app. */
    @Before
    public void storeAndMailApps() throws Exception {
        // addIntentFilterForActivity needs its component already known to the package manager, so
        // each component is added first and its filter attached after.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName store = new ComponentName("store.app", "store.app.Main");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        // The store app answers VIEW intents with a market: data scheme, the mail app answers SEND
        // with the message/rfc822 type, both in the default category that implicit intents carry.
        market.addDataScheme("market");
        pm.addActivityIfNotPresent(store);
        pm.addIntentFilterForActivity(store, market);
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "message/rfc822");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(mail);
        pm.addIntentFilterForActivity(mail, send);
    }

    /** Settings and the loaded config live in process-wide singletons: each test starts and ends with the defaults. */
    @Before
    @After
    public void defaultSettings() {
        // The values are reset and then saved, so the persisted copy is back to the defaults as
        // well as the in-memory one.
        AppSettings.getInstance().setThemeId(0);
        AppSettings.getInstance().setViewType(0);
        AppSettings.getInstance().setCatNames(app, null);
        AppSettings.getInstance().save(app);
        // Before the first launch no config may be loaded yet, so the tab reset only runs once one
        // exists.
        if (AppConfigHolder.getInstance().getAppConfig() != null) {
            for (TabItem tab : AppConfigHolder.getInstance().getAppConfig().navItems) {
                // Shows again any tab that a test such as the category one hid.
                tab.setUserShow(true);
            }
        }
    }

    /**
     * Waits up to 15 s until the main activity is on top and its visible list holds more than two
     * items with a Post at position 2, so there are posts to open.
     */
    private static AppDriver mainScreen() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity
                && list(driver) != null && list(driver).getAdapter().getItemCount() > 2
                && adapter(list(driver)).getItem(2) instanceof Post, 15000));
        return driver;
    }

    /**
     * The settings dialog and the dialogs it opens are child fragments of the fragment tagged
     * NewsMainFragment; if that fragment is missing the chained call throws.
     */
    private static FragmentManager menuFragments(AppDriver driver) {
        return ((NewsMainActivity) driver.top()).getSupportFragmentManager()
                .findFragmentByTag("NewsMainFragment").getChildFragmentManager();
    }

    /** Opens the settings menu with the main screen's menu button and taps an entry. */
    private static void menu(AppDriver driver, int entry) {
        driver.top().findViewById(R.id.ib_menu).performClick();
        // The short run lets the dialog fragment commit and inflate its view; without it the tag
        // lookup below finds nothing.
        driver.run(100);
        menuFragments(driver).findFragmentByTag("SettingDialog").getView().findViewById(entry).performClick();
        // Gives the entry's action (new activity, recreation, dialog or outgoing intent) time to
        // start before the caller checks it.
        driver.run(300);
    }

    /**
     * Depth-first search that returns the first view with the id that has a non-empty visible
     * rectangle, so of several pages carrying the same id only the one on screen is picked; null
     * if none is visible.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(AppDriver driver) {
        return (RecyclerView) shown(driver.top().getWindow().getDecorView(), R.id.recycler_view);
    }

    private static NewsAdapter adapter(RecyclerView list) {
        return (NewsAdapter) list.getAdapter();
    }

    /** Taps the row at the position of the shown list; returns its post. */
    private static Post tapRow(AppDriver driver, int position) {
        RecyclerView list = list(driver);
        // The row must be scrolled in and laid out first: findViewHolderForAdapterPosition gives
        // null for a position that has no bound holder.
        list.scrollToPosition(position);
        driver.run(100);
        BaseHolder row = (BaseHolder) list.findViewHolderForAdapterPosition(position);
        row.itemView.findViewById(R.id.layout_content).performClick();
        return (Post) row.getItem();
    }

    /** Opens the post at the position and waits until its page shows the loaded article. */
    private static Post read(AppDriver driver, int position) {
        Post post = tapRow(driver, position);
        // More than four texts on the page means the loaded article is shown, not only its title.
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsDetailActivity
                && driver.texts().contains(post.getTitle()) && driver.texts().size() > 4, 15000));
        return post;
    }

    /** Titles of the posts the shown list holds, in order. */
    private static List<String> titles(AppDriver driver) {
        List<String> out = new ArrayList<>();
        for (Post post : adapter(list(driver)).getItemsOfType(Post.class)) {
            out.add(post.getTitle());
        }
        return out;
    }

    /** Runs the app until its clock has moved on by the given time. */
    private static void idle(AppDriver driver, long millis) {
        // The deadline is taken from the clock before running, so the wait covers the given time
        // from now, capped at 20 s of runUntil.
        long end = SystemClock.uptimeMillis() + millis;
        driver.runUntil(() -> SystemClock.uptimeMillis() >= end, 20000);
    }

    private static boolean lightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute; otherwise a boolean
        // attribute resolves to non-zero data for true.
        return activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true) && value.data != 0;
    }

    @Test
    public void bookmarkedPostIsListedOpenedSwipedAwayUndoneAndAllDeleted() {
        AppDriver driver = mainScreen();
        Post post = read(driver, 1);
        // Bookmarks the open post from its detail page.
        shown(driver.top().getWindow().getDecorView(), R.id.ib_bookmark).performClick();
        driver.back();
        menu(driver, R.id.tv_bookmarked_news);
        assertTrue(driver.runUntil(() -> driver.top() instanceof BookmarkActivity && driver.texts().contains(post.getTitle()), 5000));
        Activity bookmarks = driver.top();

        // Opens the list's action layout, in which a swipe deletes a row.
        bookmarks.findViewById(R.id.action_menu).performClick();
        tapRow(driver, 0);
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsDetailActivity && driver.texts().contains(post.getTitle()), 10000));
        View bookmark = shown(driver.top().getWindow().getDecorView(), R.id.ib_bookmark);
        bookmark.performClick();
        bookmark.performClick(); // off and on: back on the list it reloads, which closes the action layout
        driver.back();
        assertTrue(driver.runUntil(() -> driver.top() == bookmarks && driver.texts().contains(post.getTitle()), 5000));
        driver.run(300);
        RecyclerView listed = list(driver);
        swipeToStart(driver, listed.findViewHolderForAdapterPosition(0).itemView); // taken as a tap: the post opens
        assertEquals(1, adapter(listed).getItemsOfType(Post.class).size()); // not deleted while the layout is closed
        driver.back();
        assertTrue(driver.runUntil(() -> driver.top() == bookmarks, 5000));

        // Reopens the action layout, so this swipe deletes the row instead of opening it.
        bookmarks.findViewById(R.id.action_menu).performClick();
        swipeToStart(driver, list(driver).findViewHolderForAdapterPosition(0).itemView);
        assertFalse(driver.texts().contains(post.getTitle()));
        // Undo brings back the row the swipe just removed.
        bookmarks.findViewById(R.id.ib_undo).performClick();
        driver.run(300);
        assertTrue(driver.texts().contains(post.getTitle()));

        bookmarks.findViewById(R.id.ib_del_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.runUntil(() -> driver.texts().contains(app.getString(R.string.msg_bookmark_empty)), 5000));
        assertFalse(driver.texts().contains(post.getTitle()));
        idle(driver, 4000);
        assertTrue(driver.texts().contains(app.getString(R.string.msg_del_all_success))); // shown until dismissed
    }

    @Test
    public void readPostsAreListedAsRecentNewestFirst() {
        AppDriver driver = mainScreen();
        Post first = read(driver, 1);
        driver.back();
        // Position 6 is read after position 1, so the two reads are of different rows and have a
        // known order.
        Post second = read(driver, 6);
        driver.back();
        menu(driver, R.id.tv_recent_news);
        assertTrue(driver.runUntil(() -> driver.top() instanceof BookmarkActivity && titles(driver).contains(first.getTitle()), 5000));
        List<String> recent = titles(driver);
        assertTrue(recent.indexOf(second.getTitle()) >= 0);
        // The later read must come before the earlier one in the recent list.
        assertTrue(recent.indexOf(second.getTitle()) < recent.indexOf(first.getTitle()));
    }

    @Test
    public void downloadedListShowsItsEmptyMessage() {
        AppDriver driver = mainScreen();
        menu(driver, R.id.tv_downloaded_news);
        assertTrue(driver.runUntil(() -> driver.top() instanceof BookmarkActivity
                && driver.texts().contains(app.getString(R.string.msg_offline_empty)), 5000));
    }

    @Test
    public void nightModeRecreatesTheScreenInTheNightThemeAndIsKept() {
        AppDriver driver = mainScreen();
        Activity day = driver.top();
        assertTrue(lightTheme(day));
        menu(driver, R.id.lo_night_mode);
        assertTrue(driver.runUntil(() -> driver.top() != day && driver.top() instanceof NewsMainActivity, 5000));
        assertFalse(lightTheme(driver.top()));
        // The night theme is persisted as theme id 1 under cur_theme in the cf preferences.
        assertEquals(1, app.getSharedPreferences("cf", 0).getInt("cur_theme", 0));
        driver.top().findViewById(R.id.ib_menu).performClick();
        driver.run(100);
        // The reopened menu must show the switch as on, read from the kept setting.
        View sw = menuFragments(driver).findFragmentByTag("SettingDialog").getView().findViewById(R.id.sw_night_mode);
        assertTrue(((Checkable) sw).isChecked());
    }

    @Test
    public void menuRelaysListsSendsStoreAndMailIntentsAndShowsPrivacy() {
        AppDriver driver = mainScreen();
        menu(driver, R.id.ib_view_page_multi);
        // The multi-page view groups posts into PostGroup rows; switching back to the list view
        // gives plain Post rows again.
        assertTrue(adapter(list(driver)).getItem(0) instanceof PostGroup);
        menu(driver, R.id.ib_view_list);
        assertTrue(adapter(list(driver)).getItem(0) instanceof Post);

        menu(driver, R.id.tv_other_apps);
        menu(driver, R.id.tv_rate);
        // Brings the screen back after the store intents, before the feedback entry is tapped.
        driver.returnFromOtherApp();
        menu(driver, R.id.tv_feedback);
        // The three entries each send one intent, in tap order: other apps, rate, feedback.
        assertEquals(3, driver.externalIntents.size());
        assertEquals("market://search?q=pub:" + app.getString(R.string.publisher_name), driver.externalIntents.get(0).getDataString());
        String rate = driver.externalIntents.get(1).getDataString();
        // The string is passed as the failure message, so a mismatch shows the actual link.
        assertTrue(rate, rate.startsWith("market:") && rate.endsWith("id=" + app.getPackageName()));
        Intent mail = driver.externalIntents.get(2);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList(app.getString(R.string.text_feedback_to)), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        menu(driver, R.id.tv_privacy);
        WebView page = menuFragments(driver).findFragmentByTag("privacy").getView().findViewById(R.id.wv_content);
        assertEquals(app.getString(R.string.privacy_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void categoriesReorderedAndHiddenGiveTheNewTabs() {
        AppDriver driver = mainScreen();
        Activity before = driver.top();
        menu(driver, R.id.tv_manage_category);
        View dialog = menuFragments(driver).findFragmentByTag("CategoryDialog").getView();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        rows.getChildAt(0).performClick(); // hide Home
        dragUpOneRow(driver, rows.getChildAt(2)); // Tech above Sport
        dialog.findViewById(R.id.tv_save).performClick();
        // Saving recreates the main activity, so the test waits for a new instance.
        assertTrue(driver.runUntil(() -> driver.top() != before && driver.top() instanceof NewsMainActivity, 5000));
        idle(driver, 300);
        TabLayout tabs = driver.top().findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title)).getText().toString());
        }
        // Home is hidden and Tech now comes before Sport; Update stays last.
        assertEquals(Arrays.asList("Tech", "Sport", "Update"), names);
    }

    @Test
    public void updateTabSendsItsStoreIntent() {
        AppDriver driver = mainScreen();
        TabLayout tabs = driver.top().findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        assertTrue(driver.runUntil(() -> shown(driver.top().getWindow().getDecorView(), R.id.btn_update_now) != null, 5000));
        shown(driver.top().getWindow().getDecorView(), R.id.btn_update_now).performClick();
        driver.run(100);
        String update = driver.externalIntents.get(0).getDataString();
        // The update button's market link must end with the id of the app to update.
        assertTrue(update, update.startsWith("market:") && update.endsWith("id=com.example.news.update"));
    }

    /** Drags a row towards the start edge with touch events, as a finger does. */
    private static void swipeToStart(AppDriver driver, View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        long t = SystemClock.uptimeMillis();
        // The gesture starts at 90% of the list width and moves left 8% of the width every 10 ms;
        // after ten moves it is at 10%, where it is released at 110 ms.
        float x = list.getWidth() * 0.9f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        // Lets the swipe animation and any resulting removal or click run out.
        idle(driver, 1000);
    }

    /** Long-presses a row and drags it up by one row. */
    private static void dragUpOneRow(AppDriver driver, View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger still for 600 ms passes the platform long-press timeout, which starts
        // the drag.
        idle(driver, 600);
        long m = SystemClock.uptimeMillis();
        for (int i = 1; i <= 14; i++) {
            // The offset grows by a tenth of (row height + 8) per move and holds at the full value
            // from move 10 to 14; with a 100 px row the steps are 10.8 px up to 108 px.
            float dy = Math.min(i, 10) * (row.getHeight() + 8) / 10f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, m + i * 20, MotionEvent.ACTION_MOVE, x, y - dy, 0));
            // Each short idle lets the list react to the move, so rows can swap before the next
            // one.
            idle(driver, 50);
        }
        // Released one row height plus 8 px above the start, where the last moves left the finger.
        list.dispatchTouchEvent(MotionEvent.obtain(t, m + 300, MotionEvent.ACTION_UP, x, y - row.getHeight() - 8, 0));
        idle(driver, 800);
    }
}
