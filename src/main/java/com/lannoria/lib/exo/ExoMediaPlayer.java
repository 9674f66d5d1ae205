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
import com.google.android.a.ac;
import com.google.android.a.ad;
import com.google.android.a.f_2;
import com.google.android.a.j.a.i;
import com.google.android.a.j.a.j;
import com.google.android.a.j.h;
import com.google.android.a.j.l;
import com.google.android.a.j.n;
import com.google.android.a.j.p;
import com.google.android.a.j.q;
import com.google.android.a.j.r;
import com.google.android.a.l.g;
import com.google.android.a.u;
import com.google.android.a.v;

import java.util.ArrayList;
import java.util.List;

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
    private ac player;
    private Uri sourceUri;
    private com.google.android.a.g.f mediaSource;
    Runnable errorRetryTask;
    private v.a_2 eventListener;
    private g videoListener;

    private boolean prepared;
    private boolean retrying;
    private long pendingSeekPosition = 0;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        this.prepared = false;
        this.retrying = false;

        l bandwidthMeter = new l();
        com.google.android.a.i.a_2.a_3 trackSelectionFactory = new com.google.android.a.i.a_2.a_3(bandwidthMeter);
        com.google.android.a.i.c_2 trackSelector = new com.google.android.a.i.c_2(trackSelectionFactory);

        player = new CastPlayerView(context, trackSelector);

        initListeners();
        player.a(eventListener);
        player.a(videoListener);
    }

    /**
     * Without caching this returns a plain factory. With caching, free space is measured again
     * each time a data source is created, so the cache budget follows the storage at that moment.
     */
    h.a_2 createDataSourceFactory(boolean useCache, String cacheKey, l bandwidthMeter, com.google.android.a.j.a.c_2.a_2 cacheEvictor) {
        if (!useCache)
            return new n(context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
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
            int extractorFlags = 3;

            i evictor = new i(availableBytes);
            // Each cache key gets its own file under media_cache, so clearing that folder drops
            // the data for every key.
            j cache = new j(CacheUtils.getCacheFile(context, "media_cache", cacheKey), evictor);
            return new com.google.android.a.j.a.c_2(cache, createDefaultDataSourceFactory(bandwidthMeter).a(),
                    new q(), new com.google.android.a.j.a.b_2(cache, availableBytes / 8), extractorFlags, cacheEvictor);
        };
    }

    private h.a_2 createDefaultDataSourceFactory(l bandwidthMeter) {
        return new n(context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    private r.b_2 createHttpDataSourceFactory(l bandwidthMeter) {
        return new p("NQH-ExoMediaPlayer", bandwidthMeter,
                8000,
                8000,
                true);
    }

    /**
     * Any listener returning true from onDispatchKey blocks prepare(). The |= still asks every
     * listener, even after one has returned true.
     */
    private boolean shouldInterceptPrepare() {
        boolean shouldInterceptPrepare = false;
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                shouldInterceptPrepare |= listener.onDispatchKey(this);
            }
        }

        return shouldInterceptPrepare;
    }

    /**
     * Reports state 2 to listeners, then after 500 ms sends a null error through the normal error
     * path. The Runnable is built once and reused, so reset() can remove it by identity.
     */
    private void startErrorRetryTimeout() {
        eventListener.onPlayerStateChanged(isPlaying(), 2);
        if (handler == null)
            handler = new Handler();

        if (errorRetryTask == null) {
            errorRetryTask = new Runnable() {
                @Override
                public void run() {
                    prepared = false;
                    retrying = true;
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
        eventListener = new v.a_2() {
            @Override
            public void a(ad timeline, Object manifest, int reason) {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onTimelineChanged(ExoMediaPlayer.this, timeline, manifest);
                    }
                }
            }

            @Override
            public void onTracksChanged(com.google.android.a.g.n trackGroups,
                                        com.google.android.a.i.g trackSelections) {
                // A position stored by seekTo or saved on error is applied once tracks are known.
                // It is then cleared so it is not applied twice. Because 0 means "none", a pending
                // seek to 0 is never replayed.
                if (pendingSeekPosition > 0) {
                    player.a(pendingSeekPosition);
                    pendingSeekPosition = 0;
                }

                prepared = true;
                retrying = false;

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
                // Reaching state 3 drops any pending position, so it is not reapplied on a later
                // track change.
                if (playbackState == 3) {
                    pendingSeekPosition = 0;
                }

                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPlayerStateChanged(ExoMediaPlayer.this, playWhenReady, playbackState);
                    }
                }
            }

            @Override
            public void g_() {
            }

            @Override
            public void a_(int reason) {
                Log.d("MediaPlayer", "onPositionDiscontinuity. reason: " + reason);
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        // Position discontinuities reach listeners as onAttached.
                        listener.onAttached(ExoMediaPlayer.this);
                    }
                }
            }

            @Override
            public void onPlaybackParametersChanged(u playbackParameters) {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPlaybackParametersChanged(ExoMediaPlayer.this, playbackParameters);
                    }
                }
            }

            @Override
            public void onPlayerError(f_2 error) {
                Log.d("MediaPlayer", "onPlayerError: ");
                prepared = false;
                retrying = false;

                // Only the first position is saved across repeated errors, so a retry resumes
                // where playback first failed.
                if (pendingSeekPosition == 0) {
                    pendingSeekPosition = player.i();
                }

                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        listener.onPlayerError(ExoMediaPlayer.this, error);
                    }
                }
            }
        };

        videoListener = new g() {

            @Override
            public void onRenderedFirstFrame() {
                if (listeners != null) {
                    for (PlayerControl.PlayerEventListener listener : listeners) {
                        // The first rendered frame reaches listeners as onSeekProcessed.
                        listener.onSeekProcessed(ExoMediaPlayer.this);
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
        player.a(volume);
    }

    /**
     * Seek to requested time position.
     *
     * @param timeInMillis time in milliseconds
     */
    @Override
    public void seekTo(long timeInMillis) {
        // Before tracks are known the seek is only stored. It is stored in both cases, so the next
        // onTracksChanged reapplies it unless state 3 clears it first.
        if (isSourcePrepared()) {
            player.a(timeInMillis);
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
            h.a_2 dataFactory = createDataSourceFactory(useCache, key, null, null);
            com.google.android.a.d.c_2 extractorFactory = new com.google.android.a.d.c_2();
            mediaSource = new com.google.android.a.g.d(sourceUri, dataFactory, extractorFactory, null, null);
        } else if (sourceUrl == null) {
            sourceUri = null;
            mediaSource = null;
        }

        reset();
    }

    @Override
    public void setVideoView(View videoView) {
        // Views other than TextureView or SurfaceView are ignored. Null detaches the video output.
        if (videoView instanceof TextureView)
            player.a((TextureView) videoView);
        else if (videoView instanceof SurfaceView)
            player.a((SurfaceView) videoView);
        else if (videoView == null)
            player.f();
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
        return player.b();
    }

    @Override
    public void start() {
        // Play-when-ready is set even while preparation is pending, so playback starts once it
        // finishes.
        if (!this.prepared) {
            prepare();
        }
        player.a(true);
    }

    @Override
    public void removeListener(PlayerEventListener eventListener) {
        if (eventListener != null && this.listeners != null) {
            listeners.remove(eventListener);
        }
    }

    @Override
    public void pause() {
        player.a(false);
    }

    @Override
    public void release() {
        player.e();
        prepared = false;
        retrying = false;
        pendingSeekPosition = 0;
    }

    @Override
    public long getDuration() {
        return player.h();
    }

    @Override
    public long getCurrentPosition() {
        return player.i();
    }

    @Override
    public int getBufferedPercentage() {
        return player.k();
    }

    @Override
    public float getVolume() {
        return player.g();
    }

    @Override
    public boolean isPrepared() {
        // The prepared flag alone is not enough; the player state must also differ from 1.
        return this.prepared && player.a() != 1;
    }

    @Override
    public boolean isPlayWhenReady() {
        return isPrepared() && isPlaying();
    }

    /**
     * Prepares media player for playing, result occurs in asynchronous fashion.
     */
    public void prepare() {
        // Only one prepare runs at a time. retrying stays true until tracks arrive, an error is
        // reported, or reset() is called.
        if (retrying || shouldInterceptPrepare()) {
            return;
        }

        prepared = false;
        retrying = true;

        if (this.mediaSource != null) {
            player.a(this.mediaSource);
        } else {
            // With no media source, the delayed error is scheduled so listeners see a failure
            // rather than nothing.
            if (this.eventListener != null) {
                startErrorRetryTimeout();
            } else {
                prepared = false;
                retrying = false;
            }
        }
    }

    /**
     * Stops playback and cancels any pending retry timer, so that timer cannot fire against a
     * newly set source.
     */
    public void reset() {
        player.d();
        player.a(false);

        prepared = false;
        retrying = false;
        pendingSeekPosition = 0;

        // handler is created only on the first retry, so it may still be null here.
        if (handler != null) {
            handler.removeCallbacks(errorRetryTask);
        }
    }

    public boolean isSourcePrepared() {
        return this.prepared;
    }
}
