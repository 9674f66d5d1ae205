/*
 * Tests casting a news post's video to a Cast device. The test opens a video post, plays it
 * locally, chooses the first route in the cast dialog and checks the remote item, its position and
 * playback. It then opens a second video post and queues that video through the play-selection
 * panel. It jumps to a queued item, removes one, pauses and seeks on the device, and stops
 * casting. Finally it checks that the phone resumes near the device's position. The device state
 * is read through the shared CastContext's current session. An @After hook unselects the route, so
 * that no session carries into the next test.
 */
package com.news.app.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lannoria.lib.exo.MediaPlayerView;
import core.news.screen.detail.NewsDetailActivity;
import core.news.screen.main.NewsMainActivity;
import fb.baomoi.tin19h.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: cast a post's video to the stand-in Cast device, control it there, come back to the phone. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Starts the server once for the class, before the first launch.
     */
    @BeforeClass
    public static void server() throws Exception {
        NewsServerProcess.ensureStarted();
    }

    /**
     * Walks the tree depth first, including the view itself, and appends matches in pre-order to
     * out. It returns that same list, so callers can pass a new list inline and use the result.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    /** Opens the post at index of the tab's list and returns its video row's player. */
    private static MediaPlayerView openVideoPost(AppDriver driver, int tab, int index, String title) {
        ((TabLayout) driver.top().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        View root = driver.top().getWindow().getDecorView();
        List<View> row = new ArrayList<>();
        // Each poll scrolls every shown list to the index and then looks for a shown TextView
        // whose text equals the title exactly. Matches accumulate across polls, but only the first
        // is used.
        assertTrue(driver.runUntil(() -> {
            for (RecyclerView list : find(root, RecyclerView.class, new ArrayList<>())) if (list.isShown()) list.scrollToPosition(index);
            for (TextView text : find(root, TextView.class, new ArrayList<>())) {
                if (text.isShown() && text.getText().toString().equals(title)) row.add(text);
            }
            return !row.isEmpty();
        }, 15000));
        View clickable = row.get(0);
        while (!clickable.hasOnClickListeners()) clickable = (View) clickable.getParent();
        clickable.performClick();
        // Waits until the detail screen is on top and contains a player.
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsDetailActivity
                && !find(driver.top().getWindow().getDecorView(), MediaPlayerView.class, new ArrayList<>()).isEmpty(), 15000));
        // The extra 500 ms lets the detail screen finish binding before the player is returned.
        driver.run(500);
        // If there are several players, the first in pre-order is the post's video row.
        return find(driver.top().getWindow().getDecorView(), MediaPlayerView.class, new ArrayList<>()).get(0);
    }

    /**
     * Null means no current cast session. This is the "not casting" signal used when the session
     * starts and after casting stops.
     */
    private static RemoteMediaClient device(AppDriver driver) {
        CastSession session = CastContext.getSharedInstance(driver.top()).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    @Test
    public void castVideoQueueOnDeviceAndComeBack() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        MediaPlayerView first = openVideoPost(driver, 1, 8, "Football: keeper scores from own half");
        first.findViewById(R.id.layout_video_artwork).performClick();
        // Playback must pass 200 ms locally, so the handover below starts from a non-zero
        // position.
        assertTrue(driver.runUntil(() -> first.getCurrentVideoPosition() > 200, 10000));

        // The video row's cast button: choose the stand-in device.
        find(first, MediaRouteButton.class, new ArrayList<>()).get(0).performClick();
        // The first item of the route chooser dialog is the only device offered here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The position and time are taken at the moment of choosing, to bound the remote position
        // below.
        long localPosition = first.getCurrentVideoPosition();
        long chosenAt = SystemClock.elapsedRealtime();
        assertTrue(driver.runUntil(() -> device(driver) != null && device(driver).getMediaStatus() != null, 5000));
        RemoteMediaClient device = device(driver);
        assertTrue(device.getMediaInfo().getContentId().endsWith("/media/clip.mp4?post=130"));
        long remote = device.getApproximateStreamPosition();
        // The remote position must lie between the local position and that position plus the time
        // since choosing. For example, local 250 and 400 ms elapsed gives the range 250..650.
        assertTrue(remote >= localPosition && remote <= localPosition + SystemClock.elapsedRealtime() - chosenAt);
        assertTrue(device.isPlaying());

        // Another post's video: the play-selection panel adds it to the device's queue.
        driver.back();
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 5000));
        MediaPlayerView second = openVideoPost(driver, 2, 3, "Solar charging benches arrive in the city park");
        second.findViewById(R.id.layout_video_artwork).performClick();
        // While a session is active, tapping the artwork shows the play-selection panel instead of
        // playing locally.
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_cast_play_selection).getVisibility());
        second.findViewById(R.id.tvQueueAndPlay).performClick();
        RecyclerView queue = second.findViewById(R.id.rv_cast_queue);
        // The queue list holds two rows: the clip already on the device and the one just added.
        assertTrue(driver.runUntil(() -> queue.isShown() && queue.getChildCount() == 2, 5000));

        // Jump: a tap on the row plays that item; remove: the row's remove icon.
        queue.getChildAt(1).performClick();
        // Tapping the second row makes the device play that item, which is the one for post 114.
        assertTrue(driver.runUntil(() -> device.getMediaInfo().getContentId().endsWith("?post=114"), 5000));
        queue.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        // After the remove, both the list on the phone and the device's media status hold a single
        // queue item.
        assertTrue(driver.runUntil(() -> queue.getChildCount() == 1, 5000));
        assertEquals(1, device.getMediaStatus().getQueueItems().size());

        // Remote pause from the panel; a seek on the device.
        second.findViewById(R.id.iv_play_cast).performClick();
        // This is checked without running the looper, so the test expects the client's playing
        // state to change within the click.
        assertFalse(device.isPlaying());
        device.seek(800);

        // Stop casting: the phone plays on from where the device was.
        find(second, MediaRouteButton.class, new ArrayList<>()).get(0).performClick();
        // In the controller dialog shown while connected, the positive button stops casting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.runUntil(() -> second.findViewById(R.id.layout_cast_controller).getVisibility() == View.GONE, 5000));
        assertNull(device(driver));
        long endedAt = SystemClock.elapsedRealtime();
        assertTrue(driver.runUntil(() -> second.getCurrentVideoPosition() >= 800, 5000));
        // Playing from 0 would take at least 800 ms to reach position 800. Reaching it in under
        // 700 ms shows that the phone resumed from the device's position.
        assertTrue("sooner than playing from the start", SystemClock.elapsedRealtime() - endedAt < 700);
        // The position then keeps advancing past 900, so local playback is running and not just
        // seeked.
        assertTrue(driver.runUntil(() -> second.getCurrentVideoPosition() > 900, 5000));
    }

    /** The stand-in device and router are process-wide: no session outlives a test. */
    @After
    public void endSession() {
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        // Runs only the looper for 100 ms after unselecting, so the route and session end
        // callbacks finish before the next test builds its activities.
        AppDriver.runLooper(() -> false, 100);
    }
}
