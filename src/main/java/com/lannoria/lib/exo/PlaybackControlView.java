/*
 * A FrameLayout overlay that shows play/pause, mute and fullscreen buttons, a seek bar, current
 * and total time labels and, when cast is available, a media route button, for whatever
 * PlayerControl is passed to setPlayer. Construction inflates the layout, binds the views and
 * wires the click and seek listeners. setPlayer registers playerListener, whose events call
 * refresh and show. show makes the view visible, starts updateProgressAction, which reschedules
 * itself every 1000 ms while the view is showing and the player is prepared, and may post
 * hideAction after showTimeoutMs. The seek bar works on a 0..1000 per-mille scale of the duration,
 * both when drawing progress and when seeking.
 */
package com.lannoria.lib.exo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannoria.lib.exo.cast.MediaCastManager;
import com.lannoria.lib.exo.cast.MediaRouteButton;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.framework.CastContext;

import java.util.Formatter;
import java.util.Locale;

/**
 * 播放控制界面
 */
public class PlaybackControlView extends FrameLayout implements View.OnClickListener, PlaybackControls {

    public static final String TAG = "d";

    private Context context;

    /**
     * Null until setPlayer is called, and null again after setPlayer(null); every use below checks
     * for null first.
     */
    private PlayerControl player;
    private ViewGroup controllerRoot;
    private ImageButton playButton;
    private ImageButton muteButton;
    private ImageButton fullscreenButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;

    private PlayListener playListener;
    private MuteListener muteListener;
    private SeekListener seekListener;
    private FullScreenListener fullScreenListener;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, updateProgress returns -1,
     * so the progress loop stops and does not move the thumb under the user's finger.
     */
    private boolean dragging;
    private boolean fullScreen = false;
    /**
     * When true, hide does nothing and showWithAutoHide never posts hideAction.
     */
    private boolean alwaysShow;

    /**
     * Delay before hideAction runs after an auto-hiding show; a value of 0 or less turns auto-hide
     * off.
     */
    private long showTimeoutMs = 2000L;

    /**
     * Backing buffer of formatter; formatTime clears it before each format, so each returned
     * string holds one time only.
     */
    private StringBuilder formatBuilder;

    private Formatter formatter;

    /**
     * Typed as Object and cast to View or MediaRouteButton where used; stays null unless bindViews
     * inflated the cast stub.
     */
    private Object mediaRouteButton;
    private Object castMediaLoader;
    /**
     * When true, showWithAutoHide returns early, so show never makes the view visible; it does not
     * hide a view that is already showing.
     */
    private boolean miniMode;  // 迷你模式不显示

    /**
     * A single instance, moved between players by setPlayer, so it never stays registered on a
     * player that has been replaced.
     */
    private PlayerControl.PlayerEventListener playerListener = new PlayerControl.PlayerEventListener() {

        @Override
        public void onPositionDiscontinuity(PlayerControl player) {

        }

        @Override
        public void onTimelineChanged(PlayerControl player, Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(PlayerControl player, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // New tracks can change duration and prepared state, so everything is redrawn before
            // showing.
            refresh();
            show();
        }

        @Override
        public void onLoadingChanged(PlayerControl player, boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(PlayerControl player, boolean playWhenReady, int playbackState) {
            updatePlayButton();
            // The play button is updated for every state, but buffering and ended states do not
            // bring the controls up.
            if (playbackState != Player.STATE_BUFFERING && playbackState != Player.STATE_ENDED) {
                show();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlayerControl player, PlaybackParameters playbackParameters) {
            refresh();
            show();
        }

        @Override
        public void onRenderedFirstFrame(PlayerControl player) {

        }

        @Override
        public void onPlayerError(PlayerControl player, ExoPlaybackException error) {
            updatePlayButton();
            // Shown without auto-hide, so the controls stay up after an error; seeking stays
            // disabled until refresh finds the player prepared again.
            showWithAutoHide(false);
            setEnableSeekable(false);
        }

        @Override
        public void onVideoSizeChanged(PlayerControl player, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public boolean onPreLoad(PlayerControl player) {
            // Returns false for every player.
            return false;
        }
    };


    public PlaybackControlView(Context context) {
        this (context,null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflateLayout();
    }

    /**
     * Truncates to whole seconds and uses hours only when nonzero, e.g. 3725000 ms gives 3725 s, 1
     * h 2 min 5 s, "1:02:05", while 125000 ms gives "02:05".
     */
    private String formatTime(long timeMs){
        int totalSeconds = (int) (timeMs/1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d",hours,minutes,seconds).toString() :
                formatter.format("%02d:%02d",minutes,seconds).toString();
    }

    private void inflateLayout() {
        // Inflated without attaching and then added, so controllerRoot is the layout's own root
        // view inside this FrameLayout.
        controllerRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.exo_layout_media_controller_view,this,false);
        addView(controllerRoot);

        // In the layout editor the views are neither bound nor given listeners.
        if (!isInEditMode()) {
            bindViews();
            setupListeners();
        }
    }

    /**
     * Setup listener for viewItem
     */
    private void setupListeners() {
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        // 1000 is the scale shared with updateProgress and the seek listener, which both divide or
        // multiply by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        updateCastButton();
    }

    /**
     * Removing before adding means a repeated call leaves one registration of playerListener.
     */
    private void registerPlayerListener() {
        if (player != null) {
            player.removeListener(playerListener);
            player.addListener(playerListener);
        }
    }

    private void updateCastButton() {
        // The button is shown only with a loader, an inflated button, a context that is a FragmentActivity, and
        // cast available. Any other case hides an existing button.
        if (castMediaLoader != null && mediaRouteButton != null && context instanceof FragmentActivity && MediaCastManager.getInstance().isCastAvailable(context)) {
            ((View)mediaRouteButton).setVisibility(View.VISIBLE);
            initCastButton();
        }
        else {
            if (mediaRouteButton != null) {
                ((View)mediaRouteButton).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only from updateCastButton once the button is visible; if the cast manager is not
     * initialized yet, init and the route selector are posted to the main looper and run later.
     */
    private void initCastButton() {
        // 检查Cast button是否可显示，如果控件初始化时还没初始化环境，此处对button的初始化可能不被触发，这里做做强制处理
        if (!MediaCastManager.getInstance().isInitialized()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MediaCastManager.getInstance().init(context);
                    CastContext castContext =  CastContext.getSharedInstance(context);
                    ((MediaRouteButton)mediaRouteButton).setRouteSelector(castContext.getMergedSelector());
                }
            });
        }
        else {
            CastContext castContext =  CastContext.getSharedInstance(context);
            ((MediaRouteButton)mediaRouteButton).setRouteSelector(castContext.getMergedSelector());
        }
        // Runs in both branches and right away; the loader is cast to
        // MediaRouteButton.CastMediaLoader and attached only here.
        CastContext castContext =  CastContext.getSharedInstance(context);
        ((MediaRouteButton)mediaRouteButton).setRouteSelector(castContext.getMergedSelector());
        ((MediaRouteButton)mediaRouteButton).setMediaLoader((MediaRouteButton.CastMediaLoader) castMediaLoader);
    }

    /**
     * 更新进度
     */
    private int updateProgress() {
        // Returns -1 for no player, an active drag or an unknown duration (0 or less);
        // updateProgressAction stops rescheduling on -1.
        if (player == null){
            return -1;
        }
        if (dragging) {
            return -1;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (duration <= 0){
            return -1;
        }
        if (seekBar != null) {
            // E.g. position 30000 ms of duration 120000 ms gives 250; a buffered percentage of 40
            // becomes a secondary progress of 400 on the same 0..1000 scale.
            long pos = 1000L * position / duration;
            int percent = player.getBufferedPercentage();
            seekBar.setProgress((int)pos);
            seekBar.setSecondaryProgress(percent * 10);
        }
        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
        // The position in ms, which updateProgressAction only tests for being non-negative.
        return (int)position;
    }

    @Override
    public void setPlayer(PlayerControl newPlayer){
        // Setting the same player again does nothing; the old player loses the listener so its
        // events no longer drive this view.
        if (player != newPlayer){
            if (player != null){
                player.removeListener(playerListener);
            }
            player = newPlayer;
            registerPlayerListener();
            // With a null player this ends in reset.
            refresh();
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Changes only the flag and the icon; onClick reads the flag to choose between
        // exitFullScreen and enterFullScreen.
        fullscreenButton.setImageResource(fullScreen? R.drawable.exo_ic_toggle_fullscreen_exit : R.drawable.exo_ic_toggle_fullscreen);
    }

    @Override
    public boolean isShowing(){
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        // Auto-hide is asked for only while the player is prepared and playing, so paused or
        // unprepared controls stay up.
        showWithAutoHide(player != null && player.isPrepared() && player.isPlaying());
    }

    public void showWithAutoHide(boolean autoHide) {

        if (isMiniMode()) return;

        if (getVisibility() != View.VISIBLE){
            setVisibility(View.VISIBLE);
        }
        // Cancelling before posting keeps a single progress loop running.
        removeCallbacks(updateProgressAction);
        post(updateProgressAction);

        // The earlier hide timer is always cancelled, so a show without auto-hide keeps the view
        // up until hide is called.
        removeCallbacks(hideAction);
        if (autoHide && !alwaysShow && showTimeoutMs > 0){
            postDelayed(hideAction,showTimeoutMs);
        }

    }

    @Override
    public void hide() {
        // Has no effect while alwaysShow is set or when the view is already hidden.
        if (isShowing() && !alwaysShow){
            try{
                removeCallbacks(updateProgressAction);
                setVisibility(GONE);
            }
            catch (IllegalArgumentException ex){
                Log.w("MediaController","already removed");
            }
        }
    }

    @Override
    public void reset(){
        // Brings the view to its no-player look: seeking off, zero progress, play icon, fullscreen
        // off, "--" times.
        setEnableSeekable(false);

        seekBar.setMax(1000);
        seekBar.setProgress(0);
        updatePlayButton();
        setFullScreen(false);
        updateMuteButton();
        currentTimeView.setText("--");
        durationView.setText("--");

        // With no prepared, playing player this shows without auto-hide.
        show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the mute icon is refreshed; the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // volume 事件
            updateMuteButton();
        }
        return super.dispatchKeyEvent(event);
    }

    public void bindViews(){
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        playButton = (ImageButton) findViewById(R.id.ib_play);
        muteButton = (ImageButton) findViewById(R.id.ib_mute);
        fullscreenButton = (ImageButton) findViewById(R.id.ib_fullscreen);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentTimeView = (TextView) findViewById(R.id.tvCurrentTime);
        durationView = (TextView) findViewById(R.id.tvDuration);
        // The cast stub is inflated at most once, and only if cast is available when the views are
        // bound.
        if (mediaRouteButton == null && MediaCastManager.getInstance().isCastAvailable(context)){
            ViewStub stub = (ViewStub)controllerRoot.findViewById(R.id.view_stub);
            stub.setLayoutResource(R.layout.exo_cast_btn);
            mediaRouteButton = stub.inflate();
        }
    }

    /**
     * With a player it redraws every control from the player's state; without one it falls back to
     * reset.
     */
    public void refresh() {
        if (player != null) {
            updatePlayButton();
            setFullScreen(fullScreen);
            updateMuteButton();
            updateProgress();
            // Seeking is enabled only for a prepared player.
            setEnableSeekable(player.isPrepared());
        }
        else {
            reset();
        }

    }

    public void updatePlayButton() {
        playButton.setImageResource((player != null && player.isPlaying()) ? R.drawable.exo_ic_pause:R.drawable.exo_ic_play);
    }

    @Override
    public CharSequence getAccessibilityClassName(){
        return PlaybackControlView.class.getName();
    }

    public Object getMediaRouteButton(){
        return mediaRouteButton;
    }

    /**
     * InternalOnly: update the state of mute button according to volume
     */
    public void updateMuteButton(){
        // The off icon is shown only for a volume of exactly 0.
        muteButton.setImageResource((player != null && player.getVolume() == 0.0f) ? R.drawable.exo_ic_volume_off : R.drawable.exo_ic_volume_on);
    }

    /**
     * 播放动作
     */
    public void play(){
        // The listener is notified even when there is no player.
        if (player != null) {
            player.start();
        }
        if (playListener != null) {
            playListener.onPlay();
        }
    }

    /**
     * 播放暂停
     */
    public void pause(){
        if (player != null) {
            player.pause();
        }
        if (playListener != null) {
            playListener.onPause();
        }
    }

    public void mute(){
        if (player != null){
            // Mute and unmute set the volume to 0 and 1; the level before muting is not kept.
            player.setVolume(0);
        }
        if (muteListener != null){
            muteListener.onMute();
        }
        updateMuteButton();
    }

    public void unmute(){
        if (player != null){
            player.setVolume(1);
        }
        if (muteListener != null){
            muteListener.onUnmute();
        }
        updateMuteButton();
    }

    /**
     * Only notifies the listener; the flag and icon change when setFullScreen is called.
     */
    public void enterFullScreen(){
        if (fullScreenListener != null){
            fullScreenListener.onEnter();
        }
    }

    public void exitFullScreen(){
        if (fullScreenListener != null){
            fullScreenListener.onExit();
        }
    }

    public boolean isMiniMode() {
        return miniMode;
    }

    @Override
    public void onClick(View view) {

        if (view == playButton) {
            if (player != null){
                // Decided by play-when-ready, not isPlaying, so a player that is buffering but set
                // to play gets paused.
                if(player.isPlayWhenReady()){
                    // 待开始播放， 停止
                    pause();
                }
                else{
                    play();
                }
            }
        }
        else if (view == muteButton){
            if (player != null){
                if (player.getVolume() == 0) {
                    unmute();
                }
                else {
                    mute();
                }
            }
        }
        else if (view == fullscreenButton){
            if (fullScreen){
                exitFullScreen();
            }
            else{
                enterFullScreen();
            }
        }
        // Any click shows the controls again, which also restarts the auto-hide timer.
        show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is consumed: a press keeps the controls up without auto-hide, and release or
        // cancel re-decides auto-hide through show.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                showWithAutoHide(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                show();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        // Setting false does not hide the view; a later hide or timer can.
        if (this.alwaysShow) {
            show();
        }
    }

    @Override
    public void setCastMediaLoader(Object castMediaLoader) {
        // Setting null hides an inflated cast button through updateCastButton.
        this.castMediaLoader = castMediaLoader;
        updateCastButton();
    }

    @Override
    public void setEnableCastButton(boolean enabled) {
        // Sets visibility directly, without the loader and availability checks of
        // updateCastButton.
        if (mediaRouteButton != null) {
            ((View)mediaRouteButton).setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEnableFullScreenToggle(boolean enabled) {
        if (enabled){
            fullscreenButton.setVisibility(View.VISIBLE);
        }
        else{
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    public void setEnableMuteButton(boolean enabled) {
        if (enabled){
            muteButton.setVisibility(View.VISIBLE);
        }
        else{
            muteButton.setVisibility(View.GONE);
        }
    }

    public void setEnableSeekable(boolean enable) {
        seekBar.setEnabled(enable);
    }

    @Override
    public void setMiniMode(boolean mini) {
        // Takes effect on the next show; current visibility is left as it is.
        this.miniMode = mini;
    }

    @Override
    public void setOnActionFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public void setOnActionMuteListener(MuteListener listener) {
        this.muteListener = listener;
    }

    public void setOnActionPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void setOnActionSeekListener(SeekListener listener) {
        this.seekListener = listener;
    }

    @Override
    public void setShowTimeOut(long hideTimeOut) {
        // Used by the next showWithAutoHide; an already posted hide keeps its old delay.
        this.showTimeoutMs = hideTimeOut;
    }

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            // Reschedules itself every 1000 ms only while a valid position came back, no drag is
            // active, the view is showing and the player is prepared.
            if (pos >= 0 && !dragging && isShowing() && player != null && player.isPrepared()) {
                postDelayed(updateProgressAction,1000);
            }
        }
    };

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Remembers the flag of the latest progress change, so onStopTrackingTouch seeks only if
        // that change came from the user.
        boolean fromUser;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            this.fromUser = fromUser;
            if (!fromUser) {
                return;
            }

            if (player == null) {
                return;
            }

            long duration = player.getDuration();
            // Only the time label follows the drag; e.g. progress 250 of duration 120000 ms gives
            // 30000 ms, shown as "00:30", and the actual seek waits for release.
            long newPosition = duration * progress / 1000L;
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Keeps the controls up and stops the progress loop for the whole drag.
            showWithAutoHide(false); // 准备固定显示
            dragging = true;
            removeCallbacks(updateProgressAction);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (player != null && fromUser) {
                long duration = player.getDuration();
                long newPosition = duration * bar.getProgress() / 1000L;
                // Uses the same per-mille mapping as onProgressChanged, then show restarts the
                // progress loop.
                player.seekTo((int)newPosition);
            }
            show();
        }
    };

}
