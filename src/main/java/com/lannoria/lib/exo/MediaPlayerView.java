/*
 * A FrameLayout that plays video by wiring a PlayerControl (an ExoMediaPlayer) to a render
 * surface, an optional playback controller and a set of status panels for artwork, buffering,
 * error, replay and cast. The constructors run a fixed order: defaults, then XML attributes that
 * fall back to those defaults, then layout inflation, then initialize, which builds the player,
 * binds the controller and sets up cast. Player events arrive through the listener added in
 * setupPlayer, which switches the status panels and the keep-screen-on flag and then calls the
 * public listeners. Fullscreen moves the inflated aspectRatioFrame out of this view into an
 * overlay window added through the WindowManager, saving its layout params and the Activity's
 * requested orientation and restoring both on exit. Casting builds a MediaInfo from the source URI
 * and the cast title fields and hands it to the MediaCastManager singleton, whose listener resumes
 * local playback when a session for this clip ends.
 */
package com.lannoria.lib.exo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lannoria.lib.exo.cast.MediaCastManager;
import com.lannoria.lib.exo.cast.MediaRouteButton;
import com.lannoria.lib.exo.cast.queue.QueueAdapter;
import com.lannoria.lib.exo.util.VideoUtils;
import com.lannoria.lib.exo.view.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

/**
 * The view registers itself as click listener on the status panels' buttons, so every such tap
 * arrives in onClick; touches on the view itself toggle the controller through onTouchEvent unless
 * mini mode is on.
 */
public class MediaPlayerView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "MediaPlayerView";
    private boolean started = false;
    /**
     * Set true only by enterFullScreen and false only by exitFullScreen; both return early when it
     * already has the target value, so the overlay window is never attached or detached twice.
     */
    private boolean fullscreen = false;
    /**
     * The constructor's context; whether it is an Activity decides keep-screen-on and orientation
     * changes, and whether it is a FragmentActivity decides cast setup.
     */
    private Context context;

    public enum SourceType{DEFAULT, LOCAL, REMOTE}
    /**
     * Called by showController and hideController only when they change the controller's state; a
     * tap on the fullscreen backdrop calls the controller directly and does not notify.
     */
    public interface ControllerVisibleChangedListener{
        void onControllerVisibilityChanged(boolean isVisible);
    }

    /**
     * Called on each STATE_READY report while playWhenReady is true, after the screen was set to
     * stay on.
     */
    public interface PlayListener {
        void onPlay(MediaPlayerView playerView);
    }

    /**
     * Called on each STATE_READY report while playWhenReady is false, after the keep-screen-on
     * flag was cleared.
     */
    public interface PauseListener {
        void onPause(MediaPlayerView playerView);
    }

    /**
     * Called on STATE_ENDED, after the replay panel is shown and the keep-screen-on flag cleared.
     */
    public interface CompletionListener {
        void onCompletion(MediaPlayerView playerView);
    }

    /**
     * Called from onPlayerError after the error panel is shown and the keep-screen-on flag
     * cleared.
     */
    public interface ErrorListener {
        void onError(MediaPlayerView playerView);
    }

    /**
     * The returned value becomes the result of the player's onPreLoad callback.
     */
    public interface PreLoadListener {
        /**
         * With no listener set the player's onPreLoad receives false; the buffering panel is
         * already visible before this is asked.
         */
        boolean onPreLoad(MediaPlayerView playerView);
    }

    /**
     * onEnterFullScreen receives the overlay container and onExitFullScreen receives this view;
     * both are called from a runnable posted after the window change.
     */
    public interface FullScreenToggleListener {
        void onEnterFullScreen(View fullscreenWindow);

        void onExitFullScreen(View embeddedWindow);
    }

    /**
     * Null only in the layout editor, where initialize returns before setupPlayer; most public
     * methods still check it for null.
     */
    private PlayerControl player;
    /**
     * Null when controllerMode is nonzero; a placeholder view then holds the controller's slot in
     * aspectRatioFrame.
     */
    private PlaybackControls playbackController;
    /**
     * surfaceContainer holds the render surface at child index 0; aspectRatioFrame is the inflated
     * root, the one view that moves between this view and the fullscreen overlay.
     */
    private AspectRatioFrameLayout surfaceContainer, aspectRatioFrame;
    private View surfaceView;
    /**
     * Player events hide all panels through hideStatusViews before showing the one that matches
     * the new state.
     */
    private RelativeLayout artworkLayout, bufferingLayout, errorLayout, replayLayout;
    private View castPlaySelectionLayout, castControllerLayout;
    private ImageView replayButton, retryButton, artworkView, defaultArtworkView, playCastButton;
    private TextView queueAndPlayText, playInCastDeviceText, playInThisDeviceText;
    private FullScreenToggleListener fullScreenToggleListener;
    private CompletionListener completionListener;
    private PauseListener pauseListener;
    private PlayListener playListener;
    private PreLoadListener preLoadListener;
    private ErrorListener errorListener;
    private ControllerVisibleChangedListener controllerVisibleListener;
    private boolean allowCast, allowFullScreen;
    private boolean useArtwork;
    private boolean preload;
    private boolean exitFullScreenOnBackPress;
    private float minVideoHeightRatio;
    private float maxVideoHeightRatio;
    private Bitmap artworkBitmap;
    private int artworkResId;
    /**
     * 0 builds a PlaybackControlView; any other value leaves the view without a controller.
     */
    private int controllerMode;
    /**
     * Defaults to 2000 ms; the XML attribute is read as an int and widened.
     */
    private long controllerShowTimeoutMs;
    private boolean hideControllerOnTouch;
    /**
     * Holds a MediaInfo built lazily by buildCastMediaInfo and cleared by setSourceUri, so cast
     * title, subtitle and thumbnail set after it was built take effect only after the source
     * changes.
     */
    private Object castMediaInfo;
    /**
     * 0 means no surface, 2 a TextureView and any other value a SurfaceView; value 1 also gets a
     * black backdrop window in fullscreen.
     */
    private int surfaceType;
    private String castTitle, castSubtitle, castThumbnailUrl;
    private Uri sourceUri;
    /**
     * Last size reported by the player, or taken from an artwork bitmap; 0 means unknown, and
     * release resets both to 0.
     */
    private int videoWidth, videoHeight;
    private FrameLayout overlayLayout;
    /**
     * Set by attachFullscreenWindow and cleared by detachFullscreenWindow; applyVideoSize reads
     * its size while fullscreen.
     */
    private ViewGroup overlayContainer;
    /**
     * Created only when surfaceType is 1, and removed together with the overlay on exit.
     */
    private View fullscreenBackdrop;
    /**
     * ORIENTATION_UNDEFINED leaves orientation alone; 1 requests landscape, 2 portrait, 3 chooses
     * by video size.
     */
    private int fullscreenOrientation;
    private boolean miniMode;
    /**
     * aspectRatioFrame's layout params inside this view, saved on entering fullscreen and reused
     * when the frame is added back.
     */
    private ViewGroup.LayoutParams savedLayoutParams;
    int savedConfigOrientation;
    /**
     * The Activity's requested orientation before fullscreen, put back by restoreOrientation.
     */
    int savedRequestedOrientation;
    /**
     * The latest frame-extraction task; cancelArtworkTask stops it before a new one starts or on
     * release.
     */
    private AsyncTask<Void, Void, Bitmap> artworkTask;
    private SourceType sourceType;
    /** The device's queue, listed in the cast controller panel. */
    private QueueAdapter queueAdapter;
    /**
     * Registered with the cast manager in setupCast; each status change refreshes the cast
     * controller panel and its queue list.
     */
    private final MediaCastManager.CastListener castListener = new MediaCastManager.CastListener() {
        @Override
        public void onCastStatusChanged() {
            updateCastController();
        }

        @Override
        public void onCastSessionEnded(MediaInfo media, long position) {
            // Playback comes back to this device where the cast device was, if it played this clip.
            if (media != null && castMediaInfo != null && player != null
                    && media.getContentId().equals(((MediaInfo) castMediaInfo).getContentId())) {
                // The position from the cast session is applied before resume, so local playback
                // starts where the device stopped rather than where it was paused here.
                player.seekTo(position);
                resume();
            }
        }
    };

    public MediaPlayerView(Context context) {
        this(context, null);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initDefaults must run before readAttributes because each attribute read falls back to the
     * current field value; inflateViews must run before initialize, which uses the inflated views.
     */
    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initDefaults();
        readAttributes(attrs);
        inflateViews();
        initialize();
    }

    /**
     * Same construction order as the three-argument constructor, for API 21 and later where
     * defStyleRes is supported.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;
        initDefaults();
        readAttributes(attrs);
        inflateViews();
        initialize();
    }

    private void restoreOrientation(){
        // Restores only when a fullscreen orientation mode is set. Changing the mode while
        // fullscreen changes whether exiting restores the saved orientation. Only an Activity has
        // one, as in applyFullscreenOrientation.
        if ( fullscreenOrientation != Configuration.ORIENTATION_UNDEFINED && context instanceof Activity){
            ((Activity)context).setRequestedOrientation(savedRequestedOrientation);
        }
    }

    /**
     * Value 2 yields a TextureView and every other value a SurfaceView; setupSurface calls this
     * only when surfaceType is nonzero.
     */
    private View createSurface(){
        if (surfaceType == 2){
            return new TextureView(context);
        }
        else {
            return new SurfaceView(context);
        }
    }

    /**
     * Only an Activity has a window to flag; called when the player reports READY with
     * playWhenReady.
     */
    private void keepScreenOn(){
        if (context instanceof Activity){
            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Called on pause, error, end, stop and release, so the screen may turn off again.
     */
    private void clearKeepScreenOn(){
        if (context instanceof Activity){
            ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Resets the controller, hides every panel and shows the artwork panel, whose tap either
     * starts playback or offers the cast choice.
     */
    private void showArtworkState(){
        if (playbackController != null){
            playbackController.reset();
        }
        hideStatusViews();

        artworkLayout.setVisibility(VISIBLE);
        requestLayout();
    }

    private void cancelArtworkTask(){
        // cancel(true) interrupts the worker; a cancelled AsyncTask does not run onPostExecute, so
        // a stale frame never replaces newer artwork.
        if (artworkTask != null && !artworkTask.isCancelled()){
            artworkTask.cancel(true);
        }
    }

    private boolean isCastAvailable(){
        // Cast needs both the allowCast flag and a source that URLUtil accepts as a URL; a null
        // source always fails.
        return allowCast && sourceUri != null &&  URLUtil.isValidUrl(sourceUri.toString());
    }

    /**
     * Returns null when cast is not available; otherwise a buffered movie entry typed video/mp4
     * whose metadata carries the cast title and subtitle, plus a thumbnail only when its URL is
     * set.
     */
    private Object buildCastMediaInfo(){
        if (!isCastAvailable()){
            return null;
        }
        String sourceUrl = sourceUri.toString();
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, castTitle);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, castSubtitle);

        if (castThumbnailUrl != null){
            mediaMetadata.addImage(new WebImage(Uri.parse(castThumbnailUrl)));
        }

        return new MediaInfo.Builder(sourceUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(mediaMetadata)
                .build();
    }

    /**
     * Waits for nothing: it does nothing until the cast manager is initialized or when no
     * MediaInfo can be built, otherwise it passes the local position to playOrLoad so the device
     * starts there, hides the choice panel and pauses local playback.
     */
    private void playOnCastDevice(){
        if (MediaCastManager.getInstance().isInitialized()) {
            if (castMediaInfo == null){
                castMediaInfo = buildCastMediaInfo();
            }
            if (castMediaInfo == null){
                return;
            }
            MediaCastManager.getInstance().playOrLoad((MediaInfo)castMediaInfo, true, player.getCurrentPosition());
            castPlaySelectionLayout.setVisibility(GONE);
            stop();
        }
    }

    /**
     * Same checks as playOnCastDevice, but appends the clip to the device queue without a start
     * position before pausing locally.
     */
    private void queueOnCastDevice(){
        if (MediaCastManager.getInstance().isInitialized()) {
            if (castMediaInfo == null){
                castMediaInfo = buildCastMediaInfo();
            }
            if (castMediaInfo == null){
                return;
            }
            MediaCastManager.getInstance().enqueue((MediaInfo) castMediaInfo);
            castPlaySelectionLayout.setVisibility(GONE);
            stop();
        }
    }

    /**
     * Builds the black, full-size container of the fullscreen window; its tap handler needs the
     * player set to play when ready before toggling the controller.
     */
    private ViewGroup createOverlayLayout(Context context){
        RelativeLayout overlayLayout = new RelativeLayout(context);
        overlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the fullscreen backdrop toggle the controller, if there is one, only
                // while the player is set to play when ready.
                if (player.isPlayWhenReady() && playbackController != null){
                    if (!playbackController.isShowing()){
                        playbackController.show();
                    }
                    else {
                        if (hideControllerOnTouch){
                            playbackController.hide();
                        }
                    }
                }
            }
        });

        overlayLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlayLayout.setBackgroundColor(Color.BLACK);

        // Focus is requested so key events reach the listener; the flag is read only here and in
        // attachFullscreenWindow, so changing it applies from the next fullscreen entry.
        if (exitFullScreenOnBackPress){
            overlayLayout.setFocusableInTouchMode(true);
            overlayLayout.requestFocus();
            overlayLayout.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("dispatch", "onKey: ");
                    // Returns true when handleBackPress left fullscreen, consuming the key; any
                    // other key returns false to its normal handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                        return handleBackPress();
                    }
                    return false;
                }
            });
        }
        return  overlayLayout;
    }

    /**
     * Stores the size and, when both sides are nonzero, sets the frames' aspect ratio to width
     * over height; for 1920x1080 the height ratio is 0.5625 and the aspect 1.777. A zero side
     * instead pins the controller visible and turns off its fullscreen toggle.
     */
    private void applyVideoSize(int videoWidth, int videoHeight){
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        if (videoWidth != 0 && videoHeight !=0) {
            float videoHeightRatio = (float) videoHeight / (float) videoWidth;

            if (!isFullscreen()) {
                aspectRatioFrame.setScaleMode(2);
                aspectRatioFrame.setAspectRatio(1 / videoHeightRatio);
                surfaceContainer.setAspectRatio(1 / videoHeightRatio);
                surfaceContainer.setScaleMode(2);
            }
            else {
                // The overlay must be laid out for this to be nonzero; enterFullScreen repeats
                // this call from a posted runnable after attaching it.
                float videoContainerHeightRatio = (float) overlayContainer.getHeight() / (float) overlayContainer.getWidth();
                aspectRatioFrame.setScaleMode(3);
                surfaceContainer.setAspectRatio(1 / videoHeightRatio);

                // For 1920x1080 in a 1080x2340 overlay, 0.5625 is below 2.1667, so the surface
                // gets scale mode 1; a video taller than the overlay's proportion gets mode 2.
                if (videoHeightRatio < videoContainerHeightRatio) {
                    surfaceContainer.setScaleMode(1);
                } else {
                    surfaceContainer.setScaleMode(2);
                }
            }

            if (playbackController != null){
                playbackController.setAlwaysShow(false);
            }
        }
        else {
            if (playbackController != null){
                playbackController.setAlwaysShow(true);
                playbackController.setPlayer(player);
                playbackController.setEnableFullScreenToggle(false);
            }
        }
    }

    /**
     * A null bitmap shows the default artwork instead; with resize set, the bitmap's size becomes
     * the video size only while both stored dimensions are still 0.
     */
    private void showArtwork(Bitmap bitmap, boolean resize){
        if (bitmap != null){
            artworkView.setImageBitmap(bitmap);
            defaultArtworkView.setVisibility(GONE);

            if (resize){
                if (videoWidth == 0 && videoHeight ==0) {
                    applyVideoSize(bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
        else {
            defaultArtworkView.setVisibility(VISIBLE);
        }
    }

    /**
     * Each read falls back to the value set by initDefaults; any exception is swallowed, so
     * attributes after the failing one keep their defaults, and the TypedArray is recycled in
     * every case.
     */
    private void readAttributes(AttributeSet attrs){
        if (attrs != null){
            @SuppressLint("CustomViewStyleable") TypedArray typedArray =
                    context.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaPlayerView, 0, 0);

            try{
                surfaceType = typedArray.getInt(R.styleable.MediaPlayerView_surface_mode, surfaceType);
                minVideoHeightRatio = typedArray.getFloat(R.styleable.MediaPlayerView_min_video_height_ratio, minVideoHeightRatio);
                maxVideoHeightRatio = typedArray.getFloat(R.styleable.MediaPlayerView_max_video_height_ratio, maxVideoHeightRatio);
                allowFullScreen = typedArray.getBoolean(R.styleable.MediaPlayerView_allow_fullscreen, allowFullScreen);
                fullscreenOrientation = typedArray.getInt(R.styleable.MediaPlayerView_fullscreen_orientation, fullscreenOrientation);
                exitFullScreenOnBackPress = typedArray.getBoolean(R.styleable.MediaPlayerView_exit_fullscreen_on_back_press, exitFullScreenOnBackPress);
                controllerMode = typedArray.getInt(R.styleable.MediaPlayerView_controller_mode, controllerMode);
                controllerShowTimeoutMs = typedArray.getInt(R.styleable.MediaPlayerView_controller_show_timeout, (int) controllerShowTimeoutMs);
                hideControllerOnTouch = typedArray.getBoolean(R.styleable.MediaPlayerView_hide_controller_on_touch, hideControllerOnTouch);
                preload = typedArray.getBoolean(R.styleable.MediaPlayerView_preload, preload);
                allowCast = typedArray.getBoolean(R.styleable.MediaPlayerView_allow_cast, allowCast);
                useArtwork = typedArray.getBoolean(R.styleable.MediaPlayerView_use_artwork, useArtwork);
                artworkResId = typedArray.getResourceId(R.styleable.MediaPlayerView_default_artwork, artworkResId);
                // An artwork resource id of 0 means none, so no bitmap is decoded. The views do
                // not exist yet, so initialize shows it.
                if (artworkResId != 0){
                    artworkBitmap = BitmapFactory.decodeResource(context.getResources(), artworkResId);
                }
            }
            catch (Exception ignored){

            }
            finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Shows the default artwork on the main thread, grabs a frame from the URL off the main
     * thread, and shows it only if no explicit artwork bitmap was set meanwhile; resize is passed
     * so the frame can size an empty player.
     */
    private void loadArtwork(final String videoUrl){
        cancelArtworkTask();
        artworkTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                defaultArtworkView.setVisibility(VISIBLE);
                artworkView.setImageBitmap(null);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                return VideoUtils.getVideoFrame(videoUrl);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null && MediaPlayerView.this.artworkBitmap == null){
                    showArtwork(bitmap, true);
                }
            }
        }.execute();
    }

    /**
     * 0.5625 equals 9/16 and 1 a square frame; cast, preload and artwork extraction start off,
     * fullscreen and back-press exit start on.
     */
    private void initDefaults(){
        surfaceType = 2;
        minVideoHeightRatio = 0.5625f;
        maxVideoHeightRatio = 1f;
        allowFullScreen = true;
        fullscreenOrientation = Configuration.ORIENTATION_UNDEFINED;
        exitFullScreenOnBackPress = true;
        useArtwork = false;
        artworkBitmap = null;
        artworkResId = 0;
        controllerMode = 0;
        controllerShowTimeoutMs = 2000;
        hideControllerOnTouch = true;
        preload = false;
        allowCast = false;
    }

    private void inflateViews(){
        // Inflated without attaching and then added, so aspectRatioFrame is a direct child that
        // fullscreen can remove and add back.
        aspectRatioFrame = (AspectRatioFrameLayout) LayoutInflater.from(context).inflate(R.layout.exo_layout_media_player_view, this, false);
        addView(aspectRatioFrame);
        // Runs before the lookups so the controller slot already holds its final view when the
        // rest of the layout is searched.
        setupController();

        surfaceContainer = (AspectRatioFrameLayout) findViewById(R.id.surface_container_layout);
        artworkLayout = (RelativeLayout) aspectRatioFrame.findViewById(R.id.layout_video_artwork);
        bufferingLayout = (RelativeLayout) aspectRatioFrame.findViewById(R.id.layout_buffering);
        errorLayout = (RelativeLayout) aspectRatioFrame.findViewById(R.id.layout_error);
        replayLayout = (RelativeLayout) aspectRatioFrame.findViewById(R.id.layout_replay);
        castPlaySelectionLayout = aspectRatioFrame.findViewById(R.id.layout_cast_play_selection);
        castControllerLayout = aspectRatioFrame.findViewById(R.id.layout_cast_controller);
        retryButton = (ImageView) errorLayout.findViewById(R.id.iv_retry_btn);
        replayButton = (ImageView) replayLayout.findViewById(R.id.iv_replay_btn);
        artworkView = (ImageView) findViewById(R.id.iv_artwork);
        defaultArtworkView = (ImageView) findViewById(R.id.iv_default_artwork);
        playInCastDeviceText = (TextView) castPlaySelectionLayout.findViewById(R.id.tvPlayInCastDevice);
        playInThisDeviceText = (TextView) castPlaySelectionLayout.findViewById(R.id.tvPlayInThisDevice);
        queueAndPlayText = (TextView) findViewById(R.id.tvQueueAndPlay);
        playCastButton = (ImageView) castControllerLayout.findViewById(R.id.iv_play_cast);
        RecyclerView queueList = (RecyclerView) castControllerLayout.findViewById(R.id.rv_cast_queue);
        queueList.setLayoutManager(new LinearLayoutManager(context));
        // The queue list starts with no items; updateCastController fills it once this clip is on
        // the device.
        queueAdapter = new QueueAdapter(null);
        queueList.setAdapter(queueAdapter);
        overlayLayout = (FrameLayout) findViewById(R.id.layout_overlay);
    }

    /**
     * Shows the decoded default artwork first, then in the layout editor stops before a player is
     * created; otherwise it builds the player, binds the controller, sets up cast, hooks the click
     * targets and hands the player to the PlayerRegistry instance.
     */
    private void initialize(){
        // The default artwork of the layout, decoded before the views existed.
        showArtwork(artworkBitmap, false);
        if (isInEditMode()){
            return;
        }
        setupPlayer();
        bindController();
        setupCast();

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        artworkLayout.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        playInCastDeviceText.setOnClickListener(this);
        playInThisDeviceText.setOnClickListener(this);
        queueAndPlayText.setOnClickListener(this);
        playCastButton.setOnClickListener(this);
        sourceType = SourceType.DEFAULT;
        PlayerRegistry.getInstance().register(player);
    }

    /**
     * Swaps whatever holds exo_controller_id at the same child index, keeping z-order; without a
     * controller a placeholder keeps that id, so the next call still finds a view to replace
     * instead of getting index -1.
     */
    private void setupController(){
        playbackController = createController();
        View defaultController = aspectRatioFrame.findViewById(R.id.exo_controller_id);
        int index = aspectRatioFrame.indexOfChild(defaultController);
        aspectRatioFrame.removeViewAt(index);
        if (playbackController != null){
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            ((View) playbackController).setId(R.id.exo_controller_id);
            aspectRatioFrame.addView((View) playbackController, index, layoutParams);
        }
        else {
            View placeholder = new View(context);
            placeholder.setId(R.id.exo_controller_id);
            aspectRatioFrame.addView(placeholder, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private PlaybackControls createController(){
        if (controllerMode != 0){
            return null;
        }
        return new PlaybackControlView(context);
    }

    /**
     * Creates the player only once, attaches the surface and adds the event listener; initialize
     * calls it once per view.
     */
    private void setupPlayer(){
        if (player == null) {
            player = new ExoMediaPlayer(context);
        }

        setupSurface();
        player.addListener(new PlayerControl.PlayerEventListener() {

            @Override
            public void onPositionDiscontinuity(PlayerControl playerControl) {
                Log.d(TAG, "onPositionDiscontinuity: ");
            }

            @Override
            public void onVideoSizeChanged(PlayerControl playerControl, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Log.d(TAG, "onVideoSizeChanged: ");
                applyVideoSize(width, height);
            }

            @Override
            public void onTimelineChanged(PlayerControl playerControl, Timeline timeline, Object manifest) {
                Log.d(TAG, "onTimelineChanged: ");
            }

            @Override
            public void onPlayerError(PlayerControl playerControl, ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: ");
                MediaPlayerView.this.hideStatusViews();
                errorLayout.setVisibility(VISIBLE);
                long position = player.getCurrentPosition();
                player.seekTo(position);
                clearKeepScreenOn();
                if (errorListener != null){
                    errorListener.onError(MediaPlayerView.this);
                }
            }

            @Override
            public void onTracksChanged(PlayerControl playerControl, TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                Log.d(TAG, "onTracksChanged: ");
            }

            @Override
            public void onPlaybackParametersChanged(PlayerControl playerControl, PlaybackParameters params) {
                Log.d(TAG, "onPlaybackParametersChanged: ");
            }

            @Override
            public void onLoadingChanged(PlayerControl playerControl, boolean isLoading) {
                Log.d(TAG, "onLoadingChanged: ");
            }

            @Override
            public void onPlayerStateChanged(PlayerControl playerControl, boolean playWhenReady, int playbackState) {
                Log.d(TAG, "onPlayerStateChanged: " + playbackState);
                // Each handled state hides every panel first, so only the panel for the current
                // state stays visible.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        hideStatusViews();
                        bufferingLayout.setVisibility(VISIBLE);
                        break;
                    case Player.STATE_READY:
                        hideStatusViews();
                        // READY with playWhenReady keeps the screen on; READY while paused
                        // releases it. Idle (STATE_IDLE) is not handled, so the visible status views
                        // stay as they are.
                        if (playWhenReady) {
                            keepScreenOn();
                            if (playListener != null) {
                                playListener.onPlay(MediaPlayerView.this);
                            }
                        } else {
                            clearKeepScreenOn();
                            if (pauseListener != null) {
                                pauseListener.onPause(MediaPlayerView.this);
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        hideStatusViews();
                        replayLayout.setVisibility(VISIBLE);
                        clearKeepScreenOn();
                        if (completionListener != null) {
                            completionListener.onCompletion(MediaPlayerView.this);
                        }
                        break;
                }
            }

            @Override
            public void onRenderedFirstFrame(PlayerControl playerControl) {
                Log.d(TAG, "onRenderedFirstFrame: ");
                hideStatusViews();
            }

            @Override
            public boolean onPreLoad(PlayerControl playerControl) {
                hideStatusViews();
                bufferingLayout.setVisibility(VISIBLE);
                return preLoadListener != null && preLoadListener.onPreLoad(MediaPlayerView.this);
            }
        });
    }

    /**
     * Replaces any old surface at index 0 so the panels stay above it and resets both frames to
     * scale mode 1; with type 0 the surface is removed and the player gets null. setSurfaceType
     * calls it again at runtime.
     */
    private void setupSurface(){
        if (surfaceType != 0){
            if (surfaceView != null) {
                surfaceContainer.removeView(surfaceView);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceView = createSurface();
            surfaceView.setLayoutParams(params);
            surfaceContainer.addView(surfaceView, 0);
            surfaceContainer.setScaleMode(1);
            aspectRatioFrame.setScaleMode(1);
        }
        else {
            surfaceContainer.removeView(surfaceView);
            surfaceView = null;
        }
        player.setVideoView(surfaceView);
    }

    /**
     * Points the controller at the player and applies the timeout, fullscreen toggle and cast
     * button; its fullscreen actions call enterFullScreen and exitFullScreen.
     */
    private void bindController(){
        if (playbackController != null){
            playbackController.setPlayer(player);
            playbackController.setShowTimeOut(controllerShowTimeoutMs);
            playbackController.setEnableFullScreenToggle(allowFullScreen);
            playbackController.setEnableCastButton(isCastAvailable());
            playbackController.setOnActionFullScreenListener(new PlaybackControls.FullScreenListener() {
                @Override
                public void onEnter() {
                    enterFullScreen();
                }

                @Override
                public void onExit() {
                    exitFullScreen();
                }
            });
        }
    }


    /**
     * In mini mode every touch hides the controller; otherwise a touch shows a hidden controller,
     * and hides a visible one only when hideControllerOnTouch is set.
     */
    private void handleControllerTouch(){
        if (miniMode){
            hideController();
            return;
        }
        if (playbackController != null) {
            if (!playbackController.isShowing()) {
                showController();
            }
            else {
                if (hideControllerOnTouch){
                    hideController();
                }
            }
        }
    }


    /**
     * Hides all six panels, including both cast panels.
     */
    private void hideStatusViews(){
        artworkLayout.setVisibility(GONE);
        bufferingLayout.setVisibility(GONE);
        replayLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        castControllerLayout.setVisibility(GONE);
        castPlaySelectionLayout.setVisibility(GONE);
    }

    private void setupCast(){
        // Cast is set up only when allowed, when the context is a FragmentActivity, and when the cast manager
        // reports cast as available.
        if (allowCast && context instanceof FragmentActivity
                && MediaCastManager.getInstance().isCastAvailable(context)) {
            // Initialization is posted to the main looper, so it runs after this constructor
            // returns, while the cast listener is registered at once.
            if (!MediaCastManager.getInstance().isInitialized()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MediaCastManager.getInstance().init(MediaPlayerView.this.context);
                    }
                });
            }

            MediaCastManager.getInstance().addCastListener(castListener);
            // Only a controller has the route button that asks for the media.
            if (playbackController != null) playbackController.setCastMediaLoader(new MediaRouteButton.CastMediaLoader() {
                @Override
                public MediaInfo getMediaInfo() {
                   if (castMediaInfo == null){
                        castMediaInfo = buildCastMediaInfo();
                    }
                    MediaPlayerView.this.stop();
                    return (MediaInfo) castMediaInfo;
                }

                @Override
                public long getCurrentPosition() {
                    if (player != null){
                        return player.getCurrentPosition();
                    }
                    return 0;
                }
            });
        }
    }

    /** Shows the cast controller panel while this clip is queued on the device, with the device's queue. */
    private void updateCastController(){
        // A clip counts as on the device only after a MediaInfo was built and the manager reports
        // it queued; otherwise the panel is hidden and the list emptied.
        boolean onDevice = castMediaInfo != null && MediaCastManager.getInstance().isQueued((MediaInfo) castMediaInfo);
        castControllerLayout.setVisibility(onDevice ? VISIBLE : GONE);
        queueAdapter.setItems(onDevice ? MediaCastManager.getInstance().getQueueItems() : null);
        queueAdapter.notifyDataSetChanged();
    }

    private void showCastSelection(){
        castPlaySelectionLayout.setVisibility(VISIBLE);
    }

    /**
     * Without a WindowManager the overlay is returned empty and the frame stays in place;
     * otherwise the frame moves into the overlay, and the backdrop window, when used, is added
     * first so it lies beneath the overlay.
     */
    private View attachFullscreenWindow(){
        overlayContainer = createOverlayLayout(context);
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) {
            return overlayContainer;
        }

        if (aspectRatioFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup)aspectRatioFrame.getParent()).removeView(aspectRatioFrame);
        }

        overlayContainer.addView(aspectRatioFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (surfaceType == 1){
            // Black backdrop window behind the player when a SurfaceView is used
            fullscreenBackdrop = new View(context);
            fullscreenBackdrop.setBackgroundColor(Color.BLACK);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            windowManager.addView(fullscreenBackdrop, layoutParams);
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // Without back-press exit the overlay window does not take focus, so keys keep going to
        // the window below it.
        if (!exitFullScreenOnBackPress){
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        windowManager.addView(overlayContainer, layoutParams);
        windowManager.updateViewLayout(overlayContainer, layoutParams);
        return overlayContainer;
    }

    /**
     * Removes the overlay and backdrop windows at once, then adds the frame back to this view with
     * its saved layout params, or with default params if none were saved.
     */
    private void detachFullscreenWindow(){
        WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);


        if (overlayContainer != null){
            windowManager.removeViewImmediate(overlayContainer);
            overlayContainer = null;
        }

        if (fullscreenBackdrop != null){
            windowManager.removeViewImmediate(fullscreenBackdrop);
            fullscreenBackdrop = null;
        }


        if (aspectRatioFrame.getParent() != null){
            ((ViewGroup)aspectRatioFrame.getParent()).removeView(aspectRatioFrame);
        }

        if (savedLayoutParams != null) {
            MediaPlayerView.this.addView(aspectRatioFrame, savedLayoutParams);
            savedLayoutParams = null;
        }
        else {
            MediaPlayerView.this.addView(aspectRatioFrame);
        }
    }

    /**
     * Saves the current requested and configured orientation, then requests one by mode; API 18
     * and later use the USER_ variants that honour the user's rotation lock.
     */
    private void applyFullscreenOrientation(){
        // The requested orientation lives on an Activity; with any other context (a wrapper) the
        // orientation is left as it is.
        if (!(context instanceof Activity)){
            return;
        }
        savedRequestedOrientation = ((Activity)context).getRequestedOrientation();
        savedConfigOrientation = context.getResources().getConfiguration().orientation;

        // Orientation mode 1: landscape, 2: portrait, 3: by video size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(fullscreenOrientation == 1){
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
            else if(fullscreenOrientation == 2){
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
            else if (fullscreenOrientation == 3){
                // With an unknown size mode 3 requests nothing, so restoring later puts back the
                // unchanged value; 1920x1080 gives landscape and 1080x1080 portrait, since only
                // width greater than height counts as landscape.
                if (videoHeight == 0){
                    return;
                }
                if (videoWidth == 0){
                    return;
                }
                if (videoWidth > videoHeight){
                    ((Activity)context).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
                else {
                    ((Activity)context).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                }
            }
        } else {
            if(fullscreenOrientation == 1){
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else if(fullscreenOrientation == 2){
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (fullscreenOrientation == 3){
                if (videoHeight == 0){
                    return;
                }
                if (videoWidth == 0){
                    return;
                }
                if (videoWidth > videoHeight){
                    ((Activity)context).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    ((Activity)context).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Notifies the visibility listener only when a visible controller was actually hidden.
     */
    public void hideController(){
        if (playbackController != null && playbackController.isShowing()){
            playbackController.hide();
            if (controllerVisibleListener != null){
                controllerVisibleListener.onControllerVisibilityChanged(false);
            }
        }
    }

    /**
     * Does nothing without a player or when the URI equals the current one, so a repeated call
     * with autoPlay true does not restart playback; otherwise it clears the cast entry, updates
     * the cast button, prepares the player and shows the artwork panel.
     */
    public void setSourceUri(Uri videoUri, boolean autoPlay, boolean useCache, String cacheKey) {
        if (player != null && (sourceUri == null || !sourceUri.equals(videoUri))) {
            castMediaInfo = null;
            sourceUri = videoUri;
            if (playbackController != null) {
                playbackController.setEnableCastButton(isCastAvailable());
            }
            player.prepare(sourceUri, useCache, cacheKey);
            started = false;
            showArtworkState();
            if (autoPlay) {
                resume();
            } else {
                // Without autoplay, artwork shows the explicit bitmap when set, or else a frame
                // extracted from the new source.
                if(useArtwork){
                    if (artworkBitmap == null) {
                        loadArtwork(sourceUri.toString());
                    }
                    else {
                        showArtwork(artworkBitmap, false);
                    }
                }
            }
        }
    }

    /**
     * A null URL becomes a null URI; playback never starts automatically and no cache is used.
     */
    public void setSource(String videoUrl){
        Uri videoUri = videoUrl != null? Uri.parse(videoUrl): null;
        setSourceUri(videoUri, false, false, null);
    }

    /**
     * Notifies the visibility listener only when a hidden controller was actually shown.
     */
    public void showController(){
        if (playbackController != null) {
            if (!playbackController.isShowing()) {
                playbackController.show();
                if (controllerVisibleListener != null){
                    controllerVisibleListener.onControllerVisibilityChanged(true);
                }
            }
        }
    }

    /**
     * Marks fullscreen, saves the frame's layout params before attachFullscreenWindow moves it,
     * sets orientation, attaches the overlay, and posts the resize and callback so they run after
     * the new window is laid out.
     */
    public void enterFullScreen(){
        if (!allowFullScreen){
            return;
        }

        if (isFullscreen()){
            return;
        }

        fullscreen = true;

        if (playbackController != null){
            playbackController.setFullScreen(fullscreen);
        }

        savedLayoutParams = aspectRatioFrame.getLayoutParams();

        applyFullscreenOrientation();
        final View fullscreenView = attachFullscreenWindow();

        post(new Runnable() {
            @Override
            public void run() {
                if (videoWidth != 0 && videoHeight !=0){
                    applyVideoSize(videoWidth, videoHeight);
                }
                if (fullScreenToggleListener != null){
                    fullScreenToggleListener.onEnterFullScreen(fullscreenView);
                }
            }
        });
    }

    /**
     * Orientation is restored before the frame returns to this view; the resize and callback are
     * posted so they see this view's layout.
     */
    public void exitFullScreen() {
        if (!isFullscreen()){
            return;
        }
        fullscreen = false;
        if (playbackController != null){
            playbackController.setFullScreen(fullscreen);
        }

        restoreOrientation();
        detachFullscreenWindow();

        post(new Runnable() {
            @Override
            public void run() {
                if (videoWidth != 0 && videoHeight !=0){
                    applyVideoSize(videoWidth, videoHeight);
                }

                if (fullScreenToggleListener != null){
                    fullScreenToggleListener.onExitFullScreen(MediaPlayerView.this);
                }
            }
        });
    }

    public boolean isFullscreen(){
        return fullscreen;
    }

    /**
     * Only asks the player to start; the screen stays on once the player reports READY with
     * playWhenReady.
     */
    public void resume(){
        if (player != null){
            player.start();
        }
    }

    /**
     * Pauses and clears the keep-screen-on flag at once rather than waiting for the player's state
     * report.
     */
    public void stop(){
        if (player != null){
            player.pause();
            clearKeepScreenOn();
        }
    }

    public Bitmap getArtworkBitmap() {
        return artworkBitmap;
    }

    public int getArtworkResId() {
        return artworkResId;
    }

    public int getControllerMode() {
        return controllerMode;
    }

    public long getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /**
     * Returns 0 when there is no player.
     */
    public long getCurrentVideoPosition(){
        if (player != null){
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getFullscreenOrientationMode() {
        return fullscreenOrientation;
    }

    public float getMaxVideoHeightRatio() {
        return maxVideoHeightRatio;
    }

    public float getMinVideoHeightRatio() {
        return minVideoHeightRatio;
    }

    public CompletionListener getOnCompletionListener() {
        return completionListener;
    }

    public ErrorListener getOnErrorListener() {
        return errorListener;
    }

    public FullScreenToggleListener getOnFullScreenToggleListener() {
        return fullScreenToggleListener;
    }

    public PauseListener getOnPauseListener() {
        return pauseListener;
    }

    public PlayListener getOnPlayListener() {
        return playListener;
    }

    public PreLoadListener getOnPreLoadListener() {
        return preLoadListener;
    }

    public FrameLayout getOverlayLayout() {
        return overlayLayout;
    }

    public int getSurfaceType() {
        return surfaceType;
    }

    /**
     * Returns 0 when there is no player.
     */
    public long getVideoDuration(){
        if (player != null){
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Releases the player, stops artwork extraction, leaves fullscreen and zeroes the stored size
     * so later artwork may size the frame again.
     */
    public void release(){
        if (player != null){
            player.release();
            clearKeepScreenOn();
        }

        cancelArtworkTask();
        if (isFullscreen()){
            exitFullScreen();
        }

        videoWidth = videoHeight = 0;
        Log.d(TAG, "released media");
    }

    /**
     * Returns true only when it left fullscreen, so a host can let other back presses through to
     * its own handling.
     */
    public boolean handleBackPress(){
        if (isFullscreen()){
            exitFullScreen();
            return true;
        }
        return false;
    }

    public boolean isCastAllowed(){
        return  allowCast;
    }

    public boolean isMiniMode() {
        return miniMode;
    }

    @Override
    public void onClick(View v) {
        // The artwork tap offers the cast choice only when cast is allowed and available, a device
        // is connected and this clip is not queued there; otherwise it starts local playback.
        if (v == artworkLayout){
            if (allowCast && MediaCastManager.getInstance().isCastAvailable(context)
                    && MediaCastManager.getInstance().isConnected()
                    && !MediaCastManager.getInstance().isQueued((MediaInfo) castMediaInfo)
                    ){
                showCastSelection();
            }
            else {
                resume();
            }
        }
        else if (v == replayButton){
            // Replay seeks to the start before resuming; with no player the error panel is shown
            // instead.
            if (player != null) {
                player.seekTo(0);
                resume();
            }
            else {
                hideStatusViews();
                errorLayout.setVisibility(VISIBLE);
            }
        }
        else if (v == retryButton){
            resume();
        }
        else if (v == playInThisDeviceText){
            resume();
        }
        else if (v == playInCastDeviceText){
            playOnCastDevice();
        }
        else if (v == queueAndPlayText){
            queueOnCastDevice();
        }
        else if (v == playCastButton){
            // The cast panel's play button toggles playback on the device, not here.
            MediaCastManager.getInstance().togglePlayback();
        }
    }

    /**
     * Outside mini mode every touch is consumed so the view keeps the gesture, but only
     * ACTION_DOWN toggles the controller; in mini mode the default handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isMiniMode()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handleControllerTouch();
            }
            return true;
        }
        else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Acts only on a change, updating the controller's cast button and running setupCast again.
     */
    public void setAllowCast(boolean allowCast) {
        if (this.allowCast != allowCast){
            this.allowCast = allowCast;
            if (playbackController != null){
                playbackController.setEnableCastButton(isCastAvailable());
            }
            setupCast();
        }
    }

    /**
     * Acts only on a change, passing the new value to the controller's fullscreen toggle.
     */
    protected void setAllowFullScreen(boolean allowFullScreen) {
        if (this.allowFullScreen != allowFullScreen){
            this.allowFullScreen = allowFullScreen;
            if (playbackController!= null){
                playbackController.setEnableFullScreenToggle(this.allowFullScreen);
            }
        }
    }


    /**
     * Clears the resource id so getArtworkResId reports 0; a null bitmap shows the default
     * artwork.
     */
    public void setArtworkBitmap(Bitmap artworkBitmap) {
        this.artworkBitmap = artworkBitmap;
        artworkResId = 0;
        showArtwork(this.artworkBitmap, false);
    }

    /**
     * Acts only on a change, decoding the resource at once and showing it without resizing the
     * frame.
     */
    public void setArtworkResId(int artworkResId) {
        if (this.artworkResId != artworkResId){
            this.artworkResId = artworkResId;
            this.artworkBitmap = BitmapFactory.decodeResource(context.getResources(), artworkResId);
            showArtwork(this.artworkBitmap, false);
        }
    }

    /**
     * Used the next time the cast entry is built, which happens only while castMediaInfo is null.
     */
    public void setCastMediaSubtitle(String castSubtitle) {
        this.castSubtitle = castSubtitle;
    }

    /**
     * Used the next time the cast entry is built; a null URL leaves the entry without a thumbnail.
     */
    public void setCastMediaThumbnailUrl(String castThumbnailUrl) {
        this.castThumbnailUrl = castThumbnailUrl;
    }

    /**
     * Used the next time the cast entry is built, which happens only while castMediaInfo is null.
     */
    public void setCastMediaTitle(String castTitle) {
        this.castTitle = castTitle;
    }

    public void setControllerHideOnTouch(boolean hide){
        this.hideControllerOnTouch = hide;
    }


    /**
     * Detaches the old controller from the player, then replaces the view in the controller slot
     * and binds the new one.
     */
    public void setControllerMode(int mode){
        if (mode == this.controllerMode){
            return;
        }
        this.controllerMode = mode;
        if (playbackController != null){
            playbackController.setPlayer(null);
        }
        setupController();
        bindController();
    }

    /**
     * Acts only on a change, forwarding the timeout to any controller.
     */
    public void setControllerShowTimeoutMs(long timeoutMs){
        if (this.controllerShowTimeoutMs != timeoutMs){
            this.controllerShowTimeoutMs = timeoutMs;
            if (playbackController != null){
                playbackController.setShowTimeOut(controllerShowTimeoutMs);
            }
        }
    }

    /**
     * Read when the overlay is created, so it applies from the next fullscreen entry.
     */
    public void setExitFullScreenOnBackPress(boolean exitFullScreenOnBackPress) {
        this.exitFullScreenOnBackPress = exitFullScreenOnBackPress;
    }

    /**
     * Read by applyFullscreenOrientation on the next entry to fullscreen.
     */
    public void setFullscreenOrientationMode(int fullscreenOrientation) {
        this.fullscreenOrientation = fullscreenOrientation;
    }

    public void setMaxVideoHeightRatio(float maxHeightRatio){
        if (this.maxVideoHeightRatio != maxHeightRatio){
            this.maxVideoHeightRatio = maxHeightRatio;
            // The frame holds its height between the ratios when it is measured, so it is measured
            // again now.
            aspectRatioFrame.requestLayout();
            // Reapplies the stored size only after the player is prepared.
            if (player.isPrepared()){
                applyVideoSize(videoWidth, videoHeight);
            }
        }
    }

    public void setMinVideoHeightRatio(float minHeightRatio){
        if (this.minVideoHeightRatio != minHeightRatio){
            this.minVideoHeightRatio = minHeightRatio;
            aspectRatioFrame.requestLayout();
            if(player.isPrepared()){
                applyVideoSize(videoWidth, videoHeight);
            }
        }
    }

    /**
     * Turning mini mode on hides the controller; in mini mode touches fall through to default
     * handling.
     */
    public void setMiniMode(boolean miniMode) {
        this.miniMode = miniMode;

        if (miniMode){
            hideController();
        }

        if (playbackController != null){
            playbackController.setMiniMode(miniMode);
        }

    }

    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnControllerVisibleChangedListener(ControllerVisibleChangedListener controllerVisibleListener){
        this.controllerVisibleListener = controllerVisibleListener;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnFullScreenToggleListener(FullScreenToggleListener fullScreenToggleListener) {
        this.fullScreenToggleListener = fullScreenToggleListener;
    }

    public void setOnPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void setOnPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setOnPreLoadListener(PreLoadListener preLoadListener) {
        this.preLoadListener = preLoadListener;
    }

    /**
     * Acts only on a change, rebuilding the surface at once and handing it to the player.
     */
    public void setSurfaceType(int surfaceType) {
        if (this.surfaceType != surfaceType) {
            this.surfaceType = surfaceType;
            setupSurface();
        }
    }

    /**
     * Read by setSourceUri when autoplay is off, so it applies from the next source change.
     */
    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
    }
}
