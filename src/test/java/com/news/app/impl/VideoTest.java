package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import com.lannoria.lib.exo.MediaPlayerView;
import core.news.adapter.NewsAdapter;
import core.news.data.post.Post;
import core.news.screen.detail.NewsDetailActivity;
import core.news.screen.main.NewsMainActivity;
import fb.baomoi.tin19h.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 and 10: the video rows of a post opened from the Tech tab, against the news stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private AppDriver driver;

    @BeforeClass
    public static void server() throws Exception {
        NewsServerProcess.ensureStarted();
    }

    @Test
    public void inlineVideo() {
        View row = openVideoRow("Solar charging benches arrive in the city park", 1040);
        MediaPlayerView player = row.findViewById(R.id.video_native_view);
        View controls = player.findViewById(R.id.exo_controller_id);
        assertPictureArea(player, controls);
        player.findViewById(R.id.layout_video_artwork).performClick();
        assertTrue(driver.runUntil(() -> player.getCurrentVideoPosition() > 200, 10000));
        assertPictureArea(player, controls);

        player.findViewById(R.id.ib_play).performClick();
        driver.run(100);
        long paused = player.getCurrentVideoPosition();
        driver.run(300);
        assertEquals(paused, player.getCurrentVideoPosition());
        SeekBar bar = player.findViewById(R.id.seekbar);
        drag(bar, 0.4f, 0.8f);
        assertTrue(bar.getProgress() > 600);
        assertTrue(driver.runUntil(() -> Math.abs(player.getCurrentVideoPosition() - player.getVideoDuration() * bar.getProgress() / 1000) < 50, 3000));
        player.findViewById(R.id.ib_mute).performClick();
        assertEquals(R.drawable.exo_ic_volume_off,
                shadowOf(((ImageButton) player.findViewById(R.id.ib_mute)).getDrawable()).getCreatedFromResId());

        // Playing again, the controls hide by themselves; a tap on the picture shows them, the next hides them,
        // the third shows them again.
        player.findViewById(R.id.ib_play).performClick();
        assertTrue(driver.runUntil(() -> controls.getVisibility() == View.GONE, 10000));
        tapPicture(player);
        assertEquals(View.VISIBLE, controls.getVisibility());
        tapPicture(player);
        assertEquals(View.GONE, controls.getVisibility());
        tapPicture(player);

        // Fullscreen moves the player into a window over the screen; the back key (sent to that window) brings it home.
        View screen = driver.top().getWindow().getDecorView();
        player.findViewById(R.id.ib_fullscreen).performClick();
        driver.run(100);
        assertTrue(player.isFullscreen());
        assertNotSame(screen, controls.getRootView());
        assertEquals(controls.getRootView().getHeight(), bottomInWindow(controls));
        controls.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controls.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        driver.run(100);
        assertTrue(!player.isFullscreen() && driver.top() instanceof NewsDetailActivity);
        assertSame(screen, controls.getRootView());
        assertPictureArea(player, controls);

        // Replay, then the screen stops (the user leaves for another app and comes back): the clip is paused.
        player.findViewById(R.id.iv_replay_btn).performClick();
        assertTrue(driver.runUntil(() -> player.getCurrentVideoPosition() > 200, 5000));
        driver.returnFromOtherApp();
        driver.run(100);
        long stopped = player.getCurrentVideoPosition();
        driver.run(300);
        assertEquals(stopped, player.getCurrentVideoPosition());
    }

    @Test
    public void embeddedWebVideo() {
        View row = openVideoRow("Clip: how the park's solar benches work", 1035);
        WebView web = row.findViewById(R.id.video_web_view);
        assertEquals("http://127.0.0.1:8765/embed/114", shadowOf(web).getLastLoadedUrl());

        // The embedded player asks for fullscreen (WebView hands its video view to the chrome client).
        View fullscreenVideo = new View(web.getContext());
        boolean[] hidden = new boolean[1];
        shadowOf(web).getWebChromeClient().onShowCustomView(fullscreenVideo, () -> hidden[0] = true);
        assertSame(driver.top().getWindow().getDecorView(), fullscreenVideo.getParent());
        assertTrue(fullscreenVideo.isShown());
        driver.back();
        assertNull(fullscreenVideo.getParent());
        assertTrue(hidden[0] && driver.top() instanceof NewsDetailActivity);
    }

    /** Launches the app, taps the post in the Tech tab, and returns its detail row of the given view type. */
    private View openVideoRow(String title, int viewType) {
        driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        ((TabLayout) driver.top().findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertTrue(driver.runUntil(() -> scrollTo(shownList(), title, 0) != null, 10000));
        scrollTo(shownList(), title, 0).findViewById(R.id.layout_content).performClick();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsDetailActivity
                && scrollTo(shownList(), null, viewType) != null, 15000));
        return scrollTo(shownList(), null, viewType);
    }

    /** The bound row of the post with this title, or of this view type, after scrolling the list to it. */
    private View scrollTo(RecyclerView list, String title, int viewType) {
        NewsAdapter adapter = list == null ? null : (NewsAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (title == null ? adapter.getItemViewType(i) == viewType
                    : adapter.getItem(i) instanceof Post && title.equals(((Post) adapter.getItem(i)).getTitle())) {
                list.scrollToPosition(i);
                driver.run(50);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private RecyclerView shownList() {
        return shownList(driver.top().getWindow().getDecorView());
    }

    private static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Inline, the player is a picture area as wide as the row, 9/16 of it tall (no video size here), the controls at its bottom. */
    private void assertPictureArea(View player, View controls) {
        assertEquals(player.getWidth() * 9 / 16, player.getHeight());
        assertEquals(bottomInWindow(player), bottomInWindow(controls));
    }

    private static int bottomInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    /** A tap in the middle of the player's upper half, on the picture above the controls. */
    private void tapPicture(View player) {
        long t = SystemClock.uptimeMillis();
        float x = player.getWidth() / 2f, y = player.getHeight() / 4f;
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        driver.run(50);
    }

    /** A finger drag along a seek bar, from one fraction of its width to another. */
    private void drag(View bar, float from, float to) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        View root = bar.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() * from, y, 0));
        for (int i = 1; i <= 5; i++) {
            float x = at[0] + bar.getWidth() * (from + (to - from) * i / 5);
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, at[0] + bar.getWidth() * to, y, 0));
    }
}
