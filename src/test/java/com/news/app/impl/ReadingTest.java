/*
 * Robolectric tests that drive the app through AppDriver against the local news server on PORT.
 * They open a post from a tab's list and check its rows, links, image gallery, sharing, bookmark
 * button, reader settings and detail URL handling. The server is started once per class, and fake
 * apps are registered before each test so the app's outgoing intents have targets. Helpers locate
 * and tap a list row, wait for the detail page, and read bound rows and visible texts. The driver
 * field is set by open or by the test itself, and most helpers read driver.top(), so they can run
 * only after a launch.
 */
package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import core.news.AppConfigHolder;
import core.news.adapter.NewsAdapter;
import core.news.adapter.holder.ImageHolder;
import core.news.adapter.holder.NativeVideoHolder;
import core.news.adapter.holder.RichTextHolder;
import core.news.adapter.holder.SmallThumbHolder;
import core.news.data.post.DetailPostData;
import core.news.data.post.Post;
import core.news.database.NewsDbManager;
import core.news.helper.FontCache;
import core.news.screen.BaseActivity;
import core.news.screen.detail.NewsDetailActivity;
import core.news.screen.detail.fragment.DetailPagerFragment;
import core.news.screen.detail.fragment.PostDetailFragment;
import core.news.screen.gallery.ImageGalleryActivity;
import core.news.screen.main.NewsMainActivity;
import core.news.text.LinkTouchMethod;
import core.news.view.TouchImageView;
import fb.baomoi.tin19h.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5-8, 12, 13 (bookmark button), 19 and the recent row: reading a post, from a tap in a list. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Must match the port the server is launched on, since assertions compare intent URLs and
     * shared text against it.
     */
    private static final String HOST = "http://127.0.0.1:" + NewsServerProcess.PORT;
    private static final String BENCHES = "Solar charging benches arrive in the city park";
    private AppDriver driver;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class; if the port already answers, whatever is listening there
        // is reused.
        NewsServerProcess.ensureStarted();
    }

    /** The device's other apps: a browser, a video player, an app that takes shared text. */
    @Before
    public void otherApps() throws Exception {
        install("browser", Intent.ACTION_VIEW, null, "http", "https");
        install("player", Intent.ACTION_VIEW, "video/*", "http");
        install("messenger", Intent.ACTION_SEND, "text/plain");
    }

    private static void install(String name, String action, String type, String... schemes) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents sent through startActivity match only filters that carry the default
        // category, so without it none of these apps would resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        // The IfNotPresent variant keeps the per-test @Before from failing when the component
        // already exists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Launches the app, shows the tab and taps the post of that title in its list. */
    private PostDetailFragment open(int tab, String title) {
        // Each call launches the app anew; a test that goes back to the list afterwards uses
        // openFromMain to reuse this driver.
        driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        return openFromMain(tab, title);
    }

    private PostDetailFragment openFromMain(int tab, String title) {
        ((TabLayout) driver.top().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The activity is captured in a local so the polling lambda below can use it.
        Activity main = driver.top();
        // Each failed poll of row scrolls the list to its end, so this loop pages through the list
        // until the title appears or 10 seconds pass.
        assertTrue(driver.runUntil(() -> row(main, title) >= 0, 10000));
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(row(main, title));
        // Running the looper for 100 ms lets the scrolled-to row be laid out; otherwise
        // findViewHolderForAdapterPosition could return null.
        driver.run(100);
        list.findViewHolderForAdapterPosition(row(main, title)).itemView.findViewById(R.id.layout_content).performClick();
        return shownPost(title);
    }

    /** Waits for the detail page of the post and its body. */
    private PostDetailFragment shownPost(String title) {
        // Waits for three things: a detail page in the pager, its post having this title, and at
        // least one body row bound. A page for a previous post therefore does not satisfy the
        // wait.
        assertTrue(driver.runUntil(() -> page() != null && title.equals(page().getPost().getTitle())
                && !holders(page(), RichTextHolder.class).isEmpty(), 15000));
        return page();
    }

    /** Position of the post in the shown list; scrolls to the end (loading more) while it isn't there. */
    private static int row(Activity activity, String title) {
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        NewsAdapter adapter = list == null ? null : (NewsAdapter) list.getAdapter();
        // Items that are not Post are skipped, and the first Post with an equal title wins.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Post && title.equals(((Post) adapter.getItem(i)).getTitle())) {
                return i;
            }
        }
        // On a miss, the list scrolls to its last item and -1 is returned; with 20 items that is
        // position 19.
        if (list != null) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
        return -1;
    }

    /** The first shown view of the type. */
    private static <T> T find(View view, Class<T> type) {
        // A view fully off screen or hidden has no visible rect, so the search is depth-first and
        // returns the first visible match in tree order.
        if (type.isInstance(view) && view.getGlobalVisibleRect(new Rect())) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private DetailPagerFragment pager() {
        // Casts the top activity, so callers must already know it is the detail activity, as
        // page() checks first.
        for (Fragment f : ((NewsDetailActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailPagerFragment) {
                return (DetailPagerFragment) f;
            }
        }
        return null;
    }

    /** The post page the detail pager shows now. */
    private PostDetailFragment page() {
        // Returns null rather than throwing while the detail screen or its pager is not up yet, so
        // runUntil can keep polling.
        return driver.top() instanceof NewsDetailActivity && pager() != null ? (PostDetailFragment) pager().getCurrentScreen() : null;
    }

    /** The bound rows of a kind in the page's list. */
    private static <T> List<T> holders(PostDetailFragment page, Class<T> type) {
        List<T> out = new ArrayList<>();
        RecyclerView list = page.getRecyclerView();
        // Only attached children are scanned, so rows scrolled out of view or not yet laid out are
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) {
                out.add(type.cast(holder));
            }
        }
        return out;
    }

    /** The first row of the type, after scrolling the post down to it. */
    private <T extends RecyclerView.ViewHolder> T scrolledTo(PostDetailFragment page, Class<T> type) {
        RecyclerView list = page.getRecyclerView();
        // Steps one position at a time and runs the looper 30 ms each time so the row is bound
        // before it is checked. If no position holds the type, this throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.run(30);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are not VISIBLE are skipped along with their whole subtree, and empty
        // TextViews are left out. The result follows tree order, which readPost relies on for
        // title then date.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A horizontal finger drag across a pager. */
    private void swipe(View pager, boolean toNext) {
        // Drags across the middle of the pager, from 90% to 10% of its width for the next page and
        // the reverse for the previous one.
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        float from = at[0] + pager.getWidth() * (toNext ? 0.9f : 0.1f);
        float to = at[0] + pager.getWidth() * (toNext ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        // Events go to the root view, so the pager's touch interception sees them as it would a
        // real finger.
        pager.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, go in equal steps. With x at 0 and width 1000 going next,
            // from is 900 and to is 100, so step 5 is at 900 + (100 − 900)·5/10 = 500.
            pager.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Gives the pager 600 ms to settle on the new page before callers look at it.
        driver.run(600);
    }

    /**
     * Taps the body link with this text. The host's legacy text layout measures a styled run as a whole, so no
     * touch point maps inside a link: the tap goes to the row's link movement method with the link's span.
     */
    private void tapLink(PostDetailFragment page, String linkText) {
        RecyclerView list = page.getRecyclerView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.run(30);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder instanceof RichTextHolder ? holder.itemView.findViewById(R.id.tv_content) : null;
            Spanned spanned = text == null ? null : (Spanned) text.getText();
            // Rows that are not rich text yield an empty span array, so the inner loop is skipped
            // for them.
            for (URLSpan link : text == null ? new URLSpan[0] : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                // A link matches when the text its span covers equals linkText exactly.
                if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals(linkText)) {
                    ((LinkTouchMethod) text.getMovementMethod()).onUrlClick(link.getURL());
                    driver.run(200);
                    return;
                }
            }
        }
        throw new AssertionError("no link " + linkText);
    }

    /** The intent that the last chooser offers. */
    private Intent lastChosen() {
        // Assumes the last external intent is a chooser and returns the target wrapped in its
        // EXTRA_INTENT. If no external intent was recorded, get(-1) throws.
        return driver.externalIntents.get(driver.externalIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Job 5 (and the recent row): the post's rows, swipe to the next post, back to the list. */
    @Test
    public void readPost() {
        PostDetailFragment page = open(2, BENCHES);
        List<String> shown = texts(page.getRecyclerView());
        // In the body, the first visible text is the title and the second is the date formatted
        // for the current activity.
        assertEquals(BENCHES, shown.get(0));
        assertEquals(page.getPost().getFormattedUpdatedDate(driver.top()), shown.get(1));
        assertTrue(shown.contains("Each bench has two USB ports and a small light that turns on at dusk."));
        // The video row is counted before any scrolling, so it must be bound on the first screen;
        // the image row is scrolled into view first.
        assertEquals(1, holders(page, NativeVideoHolder.class).size());
        scrolledTo(page, ImageHolder.class);
        assertEquals(1, holders(page, ImageHolder.class).size());
        // Opening the post must leave its detail in the local post store under id "114".
        assertNotNull(NewsDbManager.getInstance().getPostStore().findDetail("114", DetailPostData.class));

        swipe(pager().getPager(), true);
        // The pager's next page must be this post, with its body bound.
        PostDetailFragment next = shownPost("City library lends laptops for a week at a time");
        assertTrue(texts(next.getRecyclerView()).contains(
                "The library bought sixty machines with a grant and will add more if demand stays high."));
        driver.back();
        // A single back press must return to the main list within 3 seconds.
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 3000));
    }

    /** Job 6: the related posts of the same category after the body; tapping one opens that post. */
    @Test
    public void relatedPostOpens() {
        PostDetailFragment page = open(0, "Night market returns to the old town square");
        // Jumps to the last row and runs 300 ms so the related-post rows after the body are bound.
        page.getRecyclerView().scrollToPosition(page.getRecyclerView().getAdapter().getItemCount() - 1);
        driver.run(300);
        List<String> related = new ArrayList<>();
        for (SmallThumbHolder holder : holders(page, SmallThumbHolder.class)) {
            related.add(((Post) holder.getItem()).getTitle());
        }
        // Order matters: the related posts must be exactly these five, in this order.
        assertEquals(Arrays.asList("Community garden harvest feeds local school", "Old lighthouse becomes a small museum",
                "Village café turns into a weekend repair shop", "Mountain rail line reopens after repairs",
                "Lantern festival lights up the river in Đà Nẵng"), related);
        Activity first = driver.top();
        // Index 3 is the rail post; the assertion below checks that tapping it puts a new detail
        // activity on top rather than reusing the first one.
        holders(page, SmallThumbHolder.class).get(3).itemView.findViewById(R.id.layout_content).performClick();
        PostDetailFragment opened = shownPost("Mountain rail line reopens after repairs");
        assertTrue(driver.top() != first);
        assertTrue(texts(opened.getRecyclerView()).contains(
                "Crews rebuilt two tunnels and replaced several kilometres of track damaged by landslides."));
    }

    /** Job 7: a link in the body goes to the browser; a link to an .mp4 file to a video app. */
    @Test
    public void linksInBody() {
        tapLink(open(0, "Mountain rail line reopens after repairs"), "new timetable");
        // The tap leaves an ACTION_VIEW intent for the link URL, which the browser's filter
        // matches because it has no type.
        Intent browse = driver.externalIntents.get(driver.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.example.com/rail-timetable", browse.getDataString());
        // Back returns to the list; openFromMain then reuses the running app instead of launching
        // it again.
        driver.back();
        tapLink(openFromMain(2, "Clip: how the park's solar benches work"), "download the clip");
        Intent play = driver.externalIntents.get(driver.externalIntents.size() - 1);
        assertTrue(play.getDataString().startsWith(HOST + "/media/") && play.getDataString().endsWith(".mp4"));
        assertEquals("video/*", play.getType());
    }

    /** Job 8: an image opens the gallery at that image; swipe, zoom, share the image, back. */
    @Test
    public void imageGallery() {
        // The post's big thumbnail is read now because the gallery's share must send this same
        // string.
        String thumb = open(2, BENCHES).getPost().getThumbBig();
        scrolledTo(page(), ImageHolder.class).itemView.findViewById(R.id.iv_content).performClick();
        assertTrue(driver.runUntil(() -> driver.top() instanceof ImageGalleryActivity, 5000));
        ViewPager pager = ((ImageGalleryActivity) driver.top()).getGalleryFragment().getViewPager();
        driver.run(1500);
        // After the tapped image loads, the gallery must sit at pager index 2, showing the label
        // "2/2" and that image's caption.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("2/2", "A solar bench near the fountain."), texts(shownPage(pager)));
        swipe(pager, false);
        View shown = shownPage(pager);
        assertEquals(Collections.singletonList("1/2"), texts(shown));
        TouchImageView image = shown.findViewById(R.id.iv_thumb);
        assertTrue(driver.runUntil(() -> image.getDrawable() != null, 5000));
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs at the same point, 40 ms long and 120 ms apart, make a double tap,
        // which must zoom the image past 1.
        for (int i = 0; i < 2; i++, t += 120) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        driver.run(300);
        assertTrue(image.getCurrentZoom() > 1f);
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 60, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 60, 100, 0));
        image.getImageMatrix().getValues(after);
        // A 40 px drag to the left at the current zoom must move the image's x translation by −40,
        // within half a pixel.
        assertEquals(before[Matrix.MTRANS_X] - 40, after[Matrix.MTRANS_X], 0.5f); // the zoomed image pans with the finger
        shown.findViewById(R.id.ib_share).performClick();
        driver.run(100);
        assertEquals(Intent.ACTION_SEND, lastChosen().getAction());
        // The gallery's share sends the thumbnail URL as plain text through a chooser.
        assertEquals(thumb, lastChosen().getStringExtra(Intent.EXTRA_TEXT));
        driver.back();
        // Back from the gallery must return to the detail activity, not to the list.
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsDetailActivity, 3000));
    }

    /** The pager child that shows the current page. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page aligned with
            // the viewport. While the pager is between pages no child matches, and null is
            // returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Job 12: the share button lists share targets, then sends the post's link; the app is shared from settings. */
    @Test
    public void share() throws Exception {
        open(2, BENCHES).getView().findViewById(R.id.ib_share).performClick();
        driver.run(200);
        // The list of share targets opens in its own window, outside the activity's decor view.
        // The root views of every window are therefore read from the framework's window list by
        // reflection, and the last one is taken as the newest.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(windows);
        ListView targets = find((View) roots.get(roots.size() - 1), ListView.class);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < targets.getCount(); i++) {
            // Each label is the adapter item's toString, compared with the app's two string
            // resources in order.
            labels.add(targets.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList(driver.top().getString(R.string.open_in_browser), driver.top().getString(R.string.share_other)), labels);
        // Position 1 is the "share other" entry, which must lead to a chooser wrapping a text
        // send.
        targets.performItemClick(targets.getChildAt(1), 1, 1);
        driver.run(200);
        assertEquals(Intent.ACTION_SEND, lastChosen().getAction());
        // The shared text must start with the post's link on HOST followed by a newline, and the
        // subject must end with the title.
        assertTrue(lastChosen().getStringExtra(Intent.EXTRA_TEXT).startsWith(HOST + "/post/114\n"));
        assertTrue(lastChosen().getStringExtra(Intent.EXTRA_SUBJECT).endsWith(BENCHES));

        driver.back();
        driver.top().findViewById(R.id.ib_menu).performClick();
        driver.run(100);
        Fragment tabs = ((NewsMainActivity) driver.top()).getSupportFragmentManager().findFragmentByTag("NewsMainFragment");
        // The settings dialog is a child fragment of the main fragment, so it is looked up through
        // that fragment's child manager.
        tabs.getChildFragmentManager().findFragmentByTag("SettingDialog").getView().findViewById(R.id.tv_share_app).performClick();
        driver.run(100);
        assertEquals(Intent.ACTION_SEND, lastChosen().getAction());
        // Sharing the app must send the activity's store URL as the text.
        assertEquals(((BaseActivity) driver.top()).getStoreUrl(), lastChosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 13: the bookmark button turns the bookmark on and off, and its icon follows. */
    @Test
    public void bookmarkButton() {
        ImageButton button = open(2, BENCHES).getView().findViewById(R.id.ib_bookmark);
        // The icon is identified by the resource id its drawable was created from, and each click
        // must flip both the stored bookmark flag and this icon.
        assertEquals(R.drawable.ic_unbookmark_white, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(NewsDbManager.getInstance().getPostStore().isBookmarked("114"));
        assertEquals(R.drawable.ic_bookmark_white, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertFalse(NewsDbManager.getInstance().getPostStore().isBookmarked("114"));
        assertEquals(R.drawable.ic_unbookmark_white, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** Job 19: the reader panel's font type and size change the article text and are kept. */
    @Test
    public void readerPanel() {
        View view = open(2, BENCHES).getView();
        // The body text size is read before any change; the later check expects exactly 1.25 times
        // this value.
        float before = body().getTextSize();
        view.findViewById(R.id.ib_setting).performClick();
        // Runs 600 ms after each tap on the settings button before touching the panel's controls.
        driver.run(600);
        view.findViewById(R.id.ib_font_size_4).performClick();
        driver.run(600);
        assertNotNull(body().getTypeface());
        // The font-type button must set the body typeface to FontCache's typeface 14.
        assertEquals(FontCache.getInstance().getTypeface(14), body().getTypeface());
        view.findViewById(R.id.ib_setting).performClick();
        driver.run(600);
        view.findViewById(R.id.ib_increase_font).performClick();
        driver.run(300);
        assertEquals(before * 1.25f, body().getTextSize(), 0.5f);
        view.findViewById(R.id.ib_setting).performClick();
        driver.run(600);
        // The choices must also be stored in the "cf" preferences as font_type 14 and font_size
        // 1.25.
        android.content.SharedPreferences kept = driver.top().getSharedPreferences("cf", Context.MODE_PRIVATE);
        assertEquals(14, kept.getInt("font_type", 0));
        assertEquals(1.25f, kept.getFloat("font_size", 0), 0f);
    }

    private TextView body() {
        // Reads the first bound body row of the current page, so it only works while a detail page
        // with a body is shown.
        return holders(page(), RichTextHolder.class).get(0).itemView.findViewById(R.id.tv_content);
    }

    /** The detail URL's {post.id} placeholders take the post's id; a post the server doesn't know shows the load error. */
    @Test
    public void detailUrlAndFailedDetail() {
        driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        BaseActivity main = (BaseActivity) driver.top();
        String title = "Football: fans vote for new club badge";
        assertTrue(driver.runUntil(() -> row(main, title) >= 0, 10000));
        // The listed post is found through the same row lookup and used as a template for the
        // posts built below.
        Post listed = (Post) ((NewsAdapter) find(main.getWindow().getDecorView(), RecyclerView.class).getAdapter()).getItem(row(main, title));
        Gson gson = new Gson();
        // A Gson round trip builds a separate Post, so changing its id leaves the listed item
        // untouched.
        Post rail = gson.fromJson(gson.toJson(listed), Post.class);
        rail.setId("112");
        AppConfigHolder.getInstance().getDataProviderConfig(listed.getDataProviderId())
                .setDetailUrl(HOST + "/api/post/{post.id}?again={post.id}");
        // The detail is loaded synchronously on the test thread through the navigator's data
        // provider.
        DetailPostData detail = main.getNavigator().getDataProvider().loadDetailPost(main, rail, new android.os.Bundle());
        assertTrue(detail.getDetailPost().getContent().contains("new timetable"));

        // The template goes back to a single placeholder, so the unknown post requests
        // HOST/api/post/999.
        AppConfigHolder.getInstance().getDataProviderConfig(listed.getDataProviderId()).setDetailUrl(HOST + "/api/post/{post.id}");
        Post unknown = gson.fromJson(gson.toJson(listed), Post.class);
        unknown.setId("999");
        main.getNavigator().openPosts(main, new ArrayList<>(Collections.singletonList(unknown)));
        String error = main.getString(R.string.text_load_post_detail_error);
        // The server does not know id "999", so the detail page must show the load-error string as
        // one of its visible texts.
        assertTrue(driver.runUntil(() -> page() != null && texts(page().getRecyclerView()).contains(error), 15000));
        // The error line is held to one line.
        List<Integer> maxLines = new ArrayList<>();
        // Collects the line limit of every body row whose text is exactly the error string, so the
        // assertion also requires that there is exactly one such row.
        for (RichTextHolder row : holders(page(), RichTextHolder.class)) {
            TextView text = row.itemView.findViewById(R.id.tv_content);
            if (error.equals(text.getText().toString())) {
                maxLines.add(text.getMaxLines());
            }
        }
        assertEquals(Collections.singletonList(1), maxLines);
    }
}
