/*
 * Tracks registered players in one process-wide list and makes sure only one plays at a time.
 * register() stores a weak reference and attaches a single shared listener to the player. When any
 * registered player reports STATE_READY with play-when-ready set, that listener pauses the other
 * live players and prunes references whose players are gone.
 */
package com.lannoria.lib.exo;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Player registry class responsible for keeping track of registered players.
 * During state transition to playing it requests all other players to pause.
 */
class PlayerRegistry {

    /**
     * Eager singleton; the constructor is private, so every caller shares this one list of
     * players.
     */
    private static final PlayerRegistry INSTANCE = new PlayerRegistry();

    /**
     * Weak references let players be collected without unregistering; cleared entries are removed
     * only during the ready-state scan below.
     */
    private List<WeakReference<PlayerControl>> players;
    /**
     * The same listener object is added to each registered player, so it tells players apart by
     * the mediaPlayer argument, not by holding its own reference.
     */
    private PlayerControl.PlayerEventListener pauseOthersListener = new PlayerControl.PlayerEventListener() {
        @Override
        public void onPositionDiscontinuity(PlayerControl mediaPlayer) {

        }

        @Override
        public void onPlayerStateChanged(PlayerControl mediaPlayer, boolean playWhenReady, int playbackState) {
            // When any registered player reaches STATE_READY with play-when-ready set, every other
            // live player is paused. The player that started is skipped by identity.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                Iterator<WeakReference<PlayerControl>> iterator = players.iterator();
                while (iterator.hasNext()) {
                    WeakReference<PlayerControl> playerRef = iterator.next();
                    PlayerControl player = playerRef.get();
                    if (player != null) {
                        if (player != mediaPlayer)
                            player.pause();
                    } else {
                        // Iterator.remove drops the cleared reference mid-traversal; removing from
                        // the list directly would throw ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }

        @Override
        public void onRenderedFirstFrame(PlayerControl mediaPlayer) {
        }

        @Override
        public boolean onPreLoad(PlayerControl mediaPlayer) {
            // Returning false never blocks a prepare, so the pausing logic has no say over
            // loading.
            return false;
        }

        @Override
        public void onVideoSizeChanged(PlayerControl player, int width, int height, int rotationDegrees, float pixelRatio) {

        }

        @Override
        public void onTimelineChanged(PlayerControl player, Timeline timeline, Object manifest) {

        }

        @Override
        public void onPlayerError(PlayerControl player, ExoPlaybackException error) {

        }

        @Override
        public void onTracksChanged(PlayerControl player, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackParametersChanged(PlayerControl player, PlaybackParameters playbackParameters) {

        }

        @Override
        public void onLoadingChanged(PlayerControl player, boolean isLoading) {

        }
    };

    private PlayerRegistry() {
        players = new ArrayList<>();
    }

    public static PlayerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Matches by identity, not equals(); cleared references are skipped here but left in the list.
     */
    private boolean isRegistered(PlayerControl player) {
        for (WeakReference<PlayerControl> playerWeakReference : players) {
            if (playerWeakReference.get() != null) {
                if (playerWeakReference.get() == player)
                    return true;
            }
        }
        return false;
    }

    /**
     * Registers player. Registered players will be paused when there is another player in playing state.
     *
     * @param player of any derivative of {@link PlayerControl}
     */
    public void register(PlayerControl player) {
        // Registering the same player twice is a no-op, so the shared listener is not attached
        // again.
        if (player != null && !isRegistered(player)) {
            players.add(new WeakReference<>(player));
            player.addListener(pauseOthersListener);
        }
    }
}
