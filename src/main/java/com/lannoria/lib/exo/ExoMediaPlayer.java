package com.lannoria.lib.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.lannoria.lib.exo.util.CacheUtils;
import com.lannoria.lib.exo.util.VideoUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ExoPlayer media player implementation with following features:
 * - sets data source via prepare public method
 * - automatically prepares player when play is called
 * - supports caching of media source
 */

public class ExoMediaPlayer implements PlayerControl {

    /**
     * Floor for the cache budget: 64 * 1024 * 1024 = 67,108,864 bytes. When a quarter of free
     * space is below this, the old media_cache folder is wiped before sizing.
     */
    private static long MIN_CACHE_SIZE = 64 * 1024 * 1024; // 64M bytes

    private List<PlayerEventListener> listeners;
    private Context context;
    Handler handler;
    private SimpleExoPlayer player;
    private Uri sourceUri;
    private com.google.android.exoplayer2.source.MediaSource mediaSource;
    Runnable errorRetryTask;
    private Player.EventListener eventListener;
    private VideoListener videoListener;
    private View videoView;

    private boolean prepared;
    private boolean preparing;
    private long pendingSeekPosition = 0;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        this.prepared = false;
        this.preparing = false;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The 2.14 factory takes the bandwidth meter from the player instead of its constructor.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        player = new CastPlayerView(context, trackSelector);

        initListeners();
        player.addListener(eventListener);
        player.addVideoListener(videoListener);
    }

    /**
     * Without caching this returns a plain factory. With caching, free space is measured again
     * each time a data source is created, so the cache budget follows the storage at that moment.
     */
    DataSource.Factory createDataSourceFactory(boolean useCache, String cacheKey, DefaultBandwidthMeter bandwidthMeter, CacheDataSource.EventListener cacheEventListener) {
        if (!useCache)
            return new DefaultDataSourceFactory(context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
        return () -> {
            // Example: with 1 GB free the budget is 256 MB, and the per-write limit passed below
            // (availableBytes / 8) is 32 MB.
            long availableBytes = CacheUtils.getAvailableBytes() / 4; // take 25% of available storage
            if (availableBytes < MIN_CACHE_SIZE) { // if remaining space is too little wipe out previous cache data.
                CacheUtils.clearCache(context, "media_cache");
                // Measured again after clearing so the budget counts the freed space. It can still
                // end up below MIN_CACHE_SIZE.
                availableBytes = CacheUtils.getAvailableBytes() / 4;
            }
            int cacheFlags = CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR;

            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(availableBytes);
            // Each cache key gets its own file under media_cache, so clearing that folder drops
            // the data for every key.
            SimpleCache cache = getCache(CacheUtils.getCacheFile(context, "media_cache", cacheKey), evictor);
            return new CacheDataSource(cache, createDefaultDataSourceFactory(bandwidthMeter).createDataSource(),
                    new FileDataSource(), new CacheDataSink(cache, availableBytes / 8), cacheFlags, cacheEventListener);
        };
    }

    private DataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory("NQH-ExoMediaPlayer", bandwidthMeter,
                8000,
                8000,
                true);
    }

    /**
     * Any listener returning true from onPreLoad blocks prepare(). The |= still asks every
     * listener, even after one has returned true.
     */
    private boolean shouldInterceptPrepare() {
        boolean shouldInterceptPrepare = false;
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                shouldInterceptPrepare |= listener.onPreLoad(this);
            }
        }

        return shouldInterceptPrepare;
    }

    /**
     * Reports STATE_BUFFERING to listeners, then after 500 ms sends a null error through the normal error
     * path. The Runnable is built once and reused, so reset() and release() can remove it by identity.
     */
    private void startErrorRetryTimeout() {
        eventListener.onPlayerStateChanged(isPlaying(), Player.STATE_BUFFERING);
        if (handler == null)
            handler = new Handler();

        if (errorRetryTask == null) {
            errorRetryTask = new Runnable() {
                @Override
                public void run() {
                    prepared = false;
                    preparing = true;
                    // Listeners receive a null error here, so onPlayerError handlers must accept
                    // null.
                    eventListener.onPlayerError(null);
                }
            };
        }

        handler.postDelayed(errorRetryTask, 500);
    }

    private void initListeners() {
        // Initialize listeners
        eventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onTimelineChanged(ExoMediaPlayer.this, timeline, manifest);
                    }
                }
            }

            @Override
            public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
                                        com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                // A position stored by seekTo or saved on error is applied once tracks are known.
                // It is then cleared so it is not applied twice. Because 0 means "none", a pending
                // seek to 0 is never replayed.
                if (pendingSeekPosition > 0) {
                    player.seekTo(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }

                prepared = true;
                preparing = false;

                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onTracksChanged(ExoMediaPlayer.this, trackGroups, trackSelections);
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onLoadingChanged(ExoMediaPlayer.this, isLoading);
                    }
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Reaching STATE_READY drops any pending position, so it is not reapplied on a later
                // track change.
                if (playbackState == Player.STATE_READY) {
                    pendingSeekPosition = 0;
                }

                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPlayerStateChanged(ExoMediaPlayer.this, playWhenReady, playbackState);
                    }
                }
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("MediaPlayer", "onPositionDiscontinuity. reason: " + reason);
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPositionDiscontinuity(ExoMediaPlayer.this);
                    }
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPlaybackParametersChanged(ExoMediaPlayer.this, playbackParameters);
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("MediaPlayer", "onPlayerError: ");
                prepared = false;
                preparing = false;

                // Only the first position is saved across repeated errors, so a retry resumes
                // where playback first failed.
                if (pendingSeekPosition == 0) {
                    pendingSeekPosition = player.getCurrentPosition();
                }

                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPlayerError(ExoMediaPlayer.this, error);
                    }
                }
            }
        };

        videoListener = new VideoListener() {

            @Override
            public void onRenderedFirstFrame() {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onRenderedFirstFrame(ExoMediaPlayer.this);
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
                Log.d("MediaPlayer", "onVideoSizeChanged: ");
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onVideoSizeChanged(ExoMediaPlayer.this, width, height, rotationDegrees, pixelRatio);
                    }
                }
            }
        };
    }

    /**
     * Adjust volume of player.
     *
     * @param volume ranges from 0 to 1
     */
    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Seek to requested time position.
     *
     * @param timeInMillis time in milliseconds
     */
    @Override
    public void seekTo(long timeInMillis) {
        // Before tracks are known the seek is only stored. It is stored in both cases, so the next
        // onTracksChanged reapplies it unless STATE_READY clears it first.
        if (isSourcePrepared()) {
            player.seekTo(timeInMillis);
        }
        pendingSeekPosition = timeInMillis;
    }

    /**
     * Sets the media source and resets the player.
     *
     * @param sourceUrl media source url
     * @param useCache  enable caching
     * @param cacheKey  cache key
     */
    @Override
    public void prepare(Uri sourceUrl, boolean useCache, String cacheKey) {
        // The same non-null URI keeps the current media source, a new URI builds a fresh one, and
        // null clears it. The player is reset in every case, which drops the pending seek and
        // retry state.
        if (sourceUrl != null && !sourceUrl.equals(sourceUri)) {
            sourceUri = sourceUrl;
            // A blank key falls back to the full URI string, which then becomes the cache file
            // name under media_cache.
            String key = VideoUtils.isBlank(cacheKey) ? sourceUri.toString() : cacheKey;
            DataSource.Factory dataFactory = createDataSourceFactory(useCache, key, null, null);
            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataFactory, extractorFactory).createMediaSource(MediaItem.fromUri(sourceUri));
        } else if (sourceUrl == null) {
            sourceUri = null;
            mediaSource = null;
        }

        reset();
    }

    @Override
    public void setVideoView(View videoView) {
        // Kept so a player rebuilt after release() renders into the same view.
        this.videoView = videoView;
        // Views other than TextureView or SurfaceView are ignored. Null detaches the video output.
        if (videoView instanceof TextureView)
            player.setVideoTextureView((TextureView) videoView);
        else if (videoView instanceof SurfaceView)
            player.setVideoSurfaceView((SurfaceView) videoView);
        else if (videoView == null)
            player.clearVideoSurface();
    }

    @Override
    public void addListener(PlayerEventListener listener) {
        // Adding a listener that is already present moves it to the end, so it is never notified
        // twice.
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            } else {
                listeners.remove(listener); // remove
            }
            listeners.add(listener);
        }
    }

    /**
     * Check if media player is playing.
     *
     * @return true if player is playing and false if is not
     */
    @Override
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override
    public void start() {
        // Play-when-ready is set even while preparation is pending, so playback starts once it
        // finishes.
        if (!this.prepared) {
            prepare();
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public void removeListener(PlayerEventListener eventListener) {
        if (eventListener != null && this.listeners != null) {
            listeners.remove(eventListener);
        }
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void release() {
        player.release();
        prepared = false;
        preparing = false;
        pendingSeekPosition = 0;
        // As in reset(), a pending retry timer must not report an error after the release.
        if (handler != null) {
            handler.removeCallbacks(errorRetryTask);
        }
        // A released player cannot play again, so a fresh one takes its place and the view that
        // owns this object stays usable.
        recreatePlayer();
    }

    private void recreatePlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        player = new CastPlayerView(context, trackSelector);
        player.addListener(eventListener);
        player.addVideoListener(videoListener);
        if (videoView != null) {
            setVideoView(videoView);
        }
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public float getVolume() {
        return player.getVolume();
    }

    @Override
    public boolean isPrepared() {
        // The prepared flag alone is not enough; the player state must also be other than idle.
        return this.prepared && player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public boolean isPlayWhenReady() {
        return isPrepared() && isPlaying();
    }

    /**
     * Prepares media player for playing, result occurs in asynchronous fashion.
     */
    public void prepare() {
        // Only one prepare runs at a time. preparing stays true until tracks arrive, an error is
        // reported, or reset() is called.
        if (preparing || shouldInterceptPrepare()) {
            return;
        }

        prepared = false;
        preparing = true;

        if (this.mediaSource != null) {
            player.prepare(this.mediaSource);
        } else {
            // With no media source, the delayed error is scheduled so listeners see a failure
            // rather than nothing.
            if (this.eventListener != null) {
                startErrorRetryTimeout();
            } else {
                prepared = false;
                preparing = false;
            }
        }
    }

    /**
     * Stops playback and cancels any pending retry timer, so that timer cannot fire against a
     * newly set source.
     */
    public void reset() {
        player.stop();
        player.setPlayWhenReady(false);

        prepared = false;
        preparing = false;
        pendingSeekPosition = 0;

        // handler is created only on the first retry, so it may still be null here.
        if (handler != null) {
            handler.removeCallbacks(errorRetryTask);
        }
    }

    public boolean isSourcePrepared() {
        return this.prepared;
    }

    /**
     * One SimpleCache per folder: the cache refuses a second instance on a folder already in use,
     * so the first one built for a folder is kept and handed out again.
     */
    private static final Map<File, SimpleCache> CACHES = new HashMap<>();

    private static synchronized SimpleCache getCache(File folder, LeastRecentlyUsedCacheEvictor evictor) {
        SimpleCache cache = CACHES.get(folder);
        if (cache == null) {
            cache = new SimpleCache(folder, evictor);
            CACHES.put(folder, cache);
        }
        return cache;
    }
}
