/*
 * Robolectric tests of the cast manager and the player's cast queue panel, with sessions started
 * by selecting media routes. Helpers build media whose content id ends in a given name, start a
 * session and wait for a remote client with a media status, and read the device queue back as
 * those names. One test checks the pending load, where new and already queued media go, and that a
 * pending load is used only once. The other changes the queue from the device side and checks that
 * the panel's list follows it. Each test ends by unselecting the route, so the next one starts
 * without a session.
 */
package com.lannoria.lib.exo.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lannoria.lib.exo.MediaPlayerView;
import com.lannoria.lib.exo.R;
import com.news.app.impl.AppDriver;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the cast job rests on: loads reach the device as meant, the queue list follows the device. */
@RunWith(RobolectricTestRunner.class)
public class CastRulesTest {
    /**
     * Application context, used to look up MediaRouter and CastContext.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The content id is a URL ending in the name, so queue() can map it back; the name also
     * becomes the title.
     */
    private static MediaInfo media(String name) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, name);
        return new MediaInfo.Builder("http://127.0.0.1:8765/media/" + name).setMetadata(metadata).build();
    }

    private RemoteMediaClient startSession() {
        // Selecting every non-default route starts a cast session on whatever route is available.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
            if (!route.isDefault()) route.select();
        }
        // Waits up to 2000 ms, but the client is returned even if it stayed null, so callers see a
        // failed start as null.
        AppDriver.runLooper(() -> device() != null && device().getMediaStatus() != null, 2000);
        return device();
    }

    private RemoteMediaClient device() {
        CastSession session = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
        // With no current session, null is returned instead of a client.
        return session == null ? null : session.getRemoteMediaClient();
    }

    private static List<String> queue(RemoteMediaClient device) {
        List<String> names = new ArrayList<>();
        for (MediaQueueItem item : device.getMediaStatus().getQueueItems()) {
            String id = item.getMedia().getContentId();
            names.add(id.substring(id.lastIndexOf('/') + 1));
        }
        return names;
    }

    @After
    public void endSession() {
        // Stopping the route ends the session, and the 100 ms looper run lets that end be
        // processed before anything else starts.
        MediaRouter.getInstance(app).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        AppDriver.runLooper(() -> false, 100);
    }

    @Test
    public void loadsReachTheDeviceOnceAndInPlace() {
        MediaCastManager cast = MediaCastManager.getInstance();
        // The manager is a shared instance that another test may already have set up, so init runs
        // only when it is needed.
        if (!cast.isInitialized()) cast.init(app);
        // Chosen while the session starts: loaded once the session is active, at the chosen position.
        cast.setPendingLoad(media("a"), true, 1500);
        // Taken right after the load is chosen, so the allowed position window covers all the time
        // since then.
        long chosenAt = SystemClock.elapsedRealtime();
        RemoteMediaClient device = startSession();
        assertEquals(List.of("a"), queue(device));
        long position = device.getApproximateStreamPosition();
        // With 1500 ms asked for and, for example, 400 ms passed since chosenAt, the position must
        // lie between 1500 and 1900.
        assertTrue(position >= 1500 && position <= 1500 + SystemClock.elapsedRealtime() - chosenAt);

        // New media goes in right after the current item and plays; queued media is played, not added again.
        cast.enqueue(media("b"));
        // Waits until b has been appended, giving a then b.
        AppDriver.runLooper(() -> queue(device).size() == 2, 1000);
        cast.playOrLoad(media("c"), true, 0);
        // c goes right after the current item a, ahead of b, and becomes the current media.
        assertEquals(List.of("a", "c", "b"), queue(device));
        assertEquals(media("c").getContentId(), device.getMediaInfo().getContentId());
        cast.playOrLoad(media("b"), true, 0);
        // b is already queued, so it is jumped to and the queue stays at three items.
        assertEquals(List.of("a", "c", "b"), queue(device));
        assertEquals(media("b").getContentId(), device.getMediaInfo().getContentId());

        // The saved load was used up: the next session starts with nothing on the device.
        endSession();
        // The new session has no media status at all, so the earlier load was not applied a second
        // time.
        assertNull(startSession().getMediaStatus());

        // A load chosen while the session ends is kept for the next session.
        MediaRouter.getInstance(app).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        // Set after the unselect has begun, so it falls between the end of one session and the
        // start of the next.
        cast.setPendingLoad(media("d"), true, 0);
        endSession();
        // The next session starts with d alone.
        assertEquals(List.of("d"), queue(startSession()));
    }

    @Test
    public void queueListFollowsTheDevice() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.NewsAppThemeLight);
        FragmentActivity activity = controller.setup().get();
        MediaPlayerView view = new MediaPlayerView(activity);
        activity.setContentView(view);
        view.setAllowCast(true);
        view.setSource("http://127.0.0.1:8765/media/clip.mp4");
        // After the source is set with cast allowed, the test waits up to 1000 ms for the shared
        // cast manager to become initialized.
        AppDriver.runLooper(() -> MediaCastManager.getInstance().isInitialized(), 1000);
        RemoteMediaClient device = startSession();
        // Clicking the artwork and then the play-on-device button must bring up the panel, with
        // this clip as its only row.
        view.findViewById(R.id.layout_video_artwork).performClick();
        view.findViewById(R.id.tvPlayInCastDevice).performClick();
        View panel = view.findViewById(R.id.layout_cast_controller);
        RecyclerView list = view.findViewById(R.id.rv_cast_queue);
        assertTrue(AppDriver.runLooper(() -> panel.isShown() && list.getChildCount() == 1, 2000));
        // The id of this view's own item, kept so it can later be removed from the device side.
        int own = device.getCurrentItem().getItemId();

        // Changes made on the device (another sender) show up in the list, the current row highlighted.
        device.queueAppendItem(new MediaQueueItem.Builder(media("other.mp4")).build(), null);
        // An item appended by another sender must show up as a second row.
        assertTrue(AppDriver.runLooper(() -> list.getChildCount() == 2, 2000));
        // Jumping to the item at queue index 1 must move the highlight from row 0 to row 1.
        device.queueJumpToItem(device.getMediaStatus().getQueueItem(1).getItemId(), null);
        assertTrue(AppDriver.runLooper(() -> highlighted(list.getChildAt(1)) && !highlighted(list.getChildAt(0)), 2000));
        // This clip leaves the device: the panel goes, the list empties.
        device.queueRemoveItem(own, null);
        assertTrue(AppDriver.runLooper(() -> panel.getVisibility() == View.GONE, 2000));
        // The adapter must hold no items, not just have no rows laid out.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static boolean highlighted(View row) {
        // A row counts as highlighted when its container's background colour is non-zero, so
        // transparent 0 means not highlighted and a null row never counts; the background must be
        // a ColorDrawable, or the cast throws.
        return row != null && ((ColorDrawable) row.findViewById(R.id.layout_container).getBackground()).getColor() != 0;
    }
}
