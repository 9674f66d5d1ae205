/*
 * Robolectric tests that pin down player rules: a seek issued before the tracks are known, the
 * error screen and its retry, one player pausing another, layout attributes and setters, and a
 * surface the player has left. setUp serves an MP4 clip from a local HTTP server on a free port,
 * with a volatile switch that makes it answer 503, and builds a themed Activity that hosts the
 * views. Most tests drive the main looper through AppDriver.runLooper with a condition and a time
 * limit, then assert on the player or its views. tearDown stops the server after each test.
 */
package com.lannoria.lib.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.news.app.impl.AppDriver;
import com.sun.net.httpserver.HttpServer;
import fb.baomoi.tin19h.R;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The player rules the video job rests on: the pending seek, the error retry, one player at a time. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    /**
     * Themed plain Activity built in setUp, used as context and content host by most tests.
     */
    private Activity activity;
    /**
     * Local HTTP server created in setUp and stopped in tearDown, so each test gets its own.
     */
    private HttpServer server;
    /**
     * Full clip URL, built from the port the system actually bound.
     */
    private String clip;
    /** While set, the clip's server answers 503, as a server that is down for a moment. */
    private volatile boolean serverDown;

    @Before
    public void setUp() throws Exception {
        // The clip is read into memory once, so every request gets the same bytes without reading
        // the disk again.
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/news-server/media/clip.mp4"));
        // Port 0 lets the system pick a free port, so repeated runs do not clash; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            // While serverDown is set, the status is 503 and the length is -1, which means no
            // body; otherwise it is 200 with the exact length of the clip.
            exchange.sendResponseHeaders(serverDown ? 503 : 200, serverDown ? -1 : bytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                // The body stream is closed in both cases to finish the exchange, so the
                // try-with-resources is needed even for an empty write.
                body.write(serverDown ? new byte[0] : bytes);
            }
        });
        server.start();
        clip = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
        AppDriver.deviceDecoders();
        // The theme is set on the activity before setup() creates it, so views built later can
        // resolve the app's attributes.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.NewsAppThemeLight);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void seekBeforeTracksAreKnownIsAppliedWhenTheyAre() {
        ExoMediaPlayer player = new ExoMediaPlayer(activity);
        // seekTo follows prepare with no looper run in between, so the player cannot know the
        // tracks yet, and the 1200 ms target has to be held until it does.
        player.prepare(Uri.parse(clip), false, null);
        player.seekTo(1200);
        player.start();
        assertTrue(AppDriver.runLooper(() -> player.isPrepared() && player.getCurrentPosition() > 0, 10000));
        // A position of at least 1200 shows that the held seek was applied, instead of playback
        // starting from 0.
        assertTrue(player.getCurrentPosition() >= 1200);
    }

    @Test
    public void errorShowsRetryThatPreparesAgain() {
        MediaPlayerView view = new MediaPlayerView(activity);
        activity.setContentView(view);
        // The server is down before the source is given, so the very first load fails.
        serverDown = true;
        view.setSource(clip);
        view.resume();
        assertTrue(AppDriver.runLooper(() -> view.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE, 15000));
        assertFalse(view.findViewById(R.id.seekbar).isEnabled());

        // The server is back up before the retry click, so the second prepare succeeds; a position
        // past 200 ms shows that playback really ran.
        serverDown = false;
        view.findViewById(R.id.iv_retry_btn).performClick();
        assertTrue(AppDriver.runLooper(() -> view.getCurrentVideoPosition() > 200, 10000));
        assertEquals(View.GONE, view.findViewById(R.id.layout_error).getVisibility());
        assertTrue(view.findViewById(R.id.seekbar).isEnabled());
    }

    @Test
    public void startingOnePlayerPausesTheOther() {
        MediaPlayerView first = new MediaPlayerView(activity);
        MediaPlayerView second = new MediaPlayerView(activity);
        first.setSource(clip);
        second.setSource(clip);
        first.resume();
        // first must be playing before second starts, or there would be nothing to pause.
        assertTrue(AppDriver.runLooper(() -> first.getCurrentVideoPosition() > 0, 10000));
        second.resume();
        assertTrue(AppDriver.runLooper(() -> second.getCurrentVideoPosition() > 0, 10000));
        // After 100 ms the pause has taken effect; two readings 300 ms apart must match, and
        // paused being below the duration rules out the clip having simply ended.
        AppDriver.runLooper(() -> false, 100);
        long paused = first.getCurrentVideoPosition();
        AppDriver.runLooper(() -> false, 300);
        assertEquals(paused, first.getCurrentVideoPosition());
        assertTrue(second.getCurrentVideoPosition() > 0 && paused < first.getVideoDuration());
    }

    @Test
    public void layoutAttributesAndSettersReachThePicture() {
        // A show timeout of 300 ms is given through the layout attribute.
        MediaPlayerView view = new MediaPlayerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.controller_show_timeout, "300").build());
        activity.setContentView(view);
        View frame = view.getChildAt(0);
        // A new min height ratio is laid out at once (the clip's size is not known: the min holds).
        assertTrue(AppDriver.runLooper(() -> frame.getHeight() > 0, 1000));
        view.setMinVideoHeightRatio(0.75f);
        AppDriver.runLooper(() -> false, 100);
        // A ratio of 0.75 gives height = width * 3 / 4 in int arithmetic; for example, a 480 px
        // wide frame must be 360 px high.
        assertEquals(frame.getWidth() * 3 / 4, frame.getHeight());

        // The layout's show timeout: shown while playing, the controls hide after it, not after the default 2000 ms.
        view.setSource(clip);
        view.resume();
        assertTrue(AppDriver.runLooper(() -> view.getCurrentVideoPosition() > 200, 10000));
        PlaybackControlView controls = view.findViewById(R.id.exo_controller_id);
        // 1200 ms is less than the default 2000 ms, so reaching GONE within it proves that the 300
        // ms attribute was used.
        controls.show();
        assertTrue(AppDriver.runLooper(() -> controls.getVisibility() == View.GONE, 1200));
    }

    @Test
    public void playerWithoutControllerOrActivityContext() {
        // Cast allowed and no controller (mode 1), in a fragment activity: built, and its setters work.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.NewsAppThemeLight);
        MediaPlayerView bare = new MediaPlayerView(host.setup().get(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.allow_cast, "true").addAttribute(R.attr.controller_mode, "1").build());
        // Setters on a player with no controller must not fail.
        bare.setAllowCast(false);
        bare.setControllerShowTimeoutMs(5000);

        // A themed view's wrapped context, no controller: fullscreen, a tap on the backdrop while playing, back.
        MediaPlayerView view = new MediaPlayerView(new ContextThemeWrapper(activity, R.style.NewsAppThemeLight));
        // Controller mode 1 again, set through the setter this time instead of an attribute.
        view.setControllerMode(1);
        view.setFullscreenOrientationMode(1);
        activity.setContentView(view);
        view.setSource(clip);
        view.resume();
        assertTrue(AppDriver.runLooper(() -> view.getCurrentVideoPosition() > 200, 10000));
        View frame = view.getChildAt(0);
        view.enterFullScreen();
        // A short looper run lets the switch to fullscreen settle before the tap.
        AppDriver.runLooper(() -> false, 100);
        frame.getRootView().performClick();
        view.exitFullScreen();
        // Leaving fullscreen must clear the state, even after that tap.
        assertFalse(view.isFullscreen());
    }

    @Test
    public void aSurfaceThePlayerLeftNoLongerSwitchesItsVideo() {
        // The selector is kept so that its parameters can be checked after the surface events.
        DefaultTrackSelector selector = new DefaultTrackSelector(activity);
        CastPlayerView player = new CastPlayerView(activity, selector);
        SurfaceView left = new SurfaceView(activity);
        // The surface view is attached and then replaced by a texture view, so the player has left
        // it.
        player.setVideoSurfaceView(left);
        player.setVideoTextureView(new TextureView(activity));
        // Every callback on the left surface's fake holder is told that the surface is destroyed,
        // as the system would do when it goes away.
        for (SurfaceHolder.Callback callback : shadowOf(left).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(left.getHolder());
        }
        // Renderer 0 is the video renderer.
        assertFalse(selector.getParameters().getRendererDisabled(0));
        // Released so that the player does not outlive the test.
        player.release();
    }
}
