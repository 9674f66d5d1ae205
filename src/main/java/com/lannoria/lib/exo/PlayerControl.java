package com.lannoria.lib.exo;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;

/**
 * 播放器控制
 */
public interface PlayerControl {

    /**
     * Every callback receives the PlayerControl that raised it, so one listener can serve several
     * players.
     */
    interface PlayerEventListener {

        void onPositionDiscontinuity(PlayerControl player);

        /**
         * Called when the timeline and/or manifest has been refreshed.
         *
         * @param timeline The latest timeline.
         * @param manifest The latest manifest.
         */
        void onTimelineChanged(PlayerControl player, Timeline timeline, Object manifest);

        /**
         * Called when the available or selected tracks change.
         *
         * @param trackGroups The available tracks.
         * @param trackSelections The track selections for each renderer.
         */
        void onTracksChanged(PlayerControl player, TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        /**
         * Called when the player starts or stops loading the source.
         *
         * @param isLoading Whether the source is currently being loaded.
         */
        void onLoadingChanged(PlayerControl player, boolean isLoading);

        /**
         * Called when the play-when-ready flag or the playback state changes.
         *
         * @param playWhenReady Whether playback will proceed when ready.
         * @param playbackState The playback state.
         */
        void onPlayerStateChanged(PlayerControl player,boolean playWhenReady, int playbackState);


        /**
         * Called when an error occurs.
         *
         * @param error The error.
         */
        void onPlayerError(PlayerControl player, ExoPlaybackException error);

        /**
         * Called when the playback parameters change.
         *
         * @param playbackParameters The playback parameters.
         */
        void onPlaybackParametersChanged(PlayerControl player, PlaybackParameters playbackParameters);

        void onVideoSizeChanged(PlayerControl player,int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame(PlayerControl player);

        boolean onPreLoad(PlayerControl player);

    }

    /**
     * PlaybackControlView treats exactly 0 as muted, and sets 1 when unmuting.
     */
    float getVolume();

    void setVolume(float volume);

    /**
     * Milliseconds. PlaybackControlView divides by 1000 for display and scales it against
     * getDuration.
     */
    long getCurrentPosition();

    void seekTo(long position);

    /**
     * PlaybackControlView treats zero or a negative value as unknown and then leaves the progress
     * bar and time labels unchanged.
     */
    long getDuration();

    /**
     * Expected in 0..100; PlaybackControlView multiplies it by 10 to fit its 0..1000 seek bar.
     */
    int getBufferedPercentage();


    boolean isPlaying();

    /**
     * The play button toggles on this flag, while its icon follows isPlaying.
     */
    boolean isPlayWhenReady();

    boolean isPrepared();

    void start();

    void pause();

    void release();

    void prepare(Uri uri, boolean useCache, String cacheKey);

    void setVideoView(View videoView);

    /**
     * PlaybackControlView calls removeListener first, so it never registers the same listener
     * twice.
     */
    void addListener(PlayerEventListener listener);

    void removeListener(PlayerEventListener listener);

}
