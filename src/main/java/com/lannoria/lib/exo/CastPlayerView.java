package com.lannoria.lib.exo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Player subclass that keeps its track selector so it can act on the video renderer whenever the
 * display surface appears or goes away.
 */
public class CastPlayerView extends SimpleExoPlayer {

    DefaultTrackSelector trackSelector;
    /** The holder or texture view our surface callback was put on last, so it is taken off again. */
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;
    private TextureView textureView;

    public CastPlayerView(Context context, DefaultTrackSelector trackSelector) {
        this(context, new DefaultRenderersFactory(context), trackSelector, new com.google.android.exoplayer2.DefaultLoadControl());
    }

    protected CastPlayerView(
            Context context,
            RenderersFactory renderers,
            DefaultTrackSelector trackSelector,
            LoadControl loadControl) {
        // The player is built through its Builder, which needs the context as well.
        super(new SimpleExoPlayer.Builder(context, renderers).setTrackSelector(trackSelector).setLoadControl(loadControl));
        // Kept here because the superclass receives the selector but does not hand it back; the
        // surface callbacks below need it.
        this.trackSelector = trackSelector;
    }

    /**
     * Returns the first renderer index from 0 to getRendererCount() - 1 whose type is C.TRACK_TYPE_VIDEO, or -1 when there is
     * none. It is looked up on every surface event, not cached.
     */
    private int findVideoRendererIndex() {
        int rendererCount = getRendererCount();
        for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
            if (getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                return rendererIndex;
            }
        }
        return -1;
    }

    /**
     * Takes the callback off the holder, and the wrapping listener off the texture view, that the player leaves,
     * so an old surface no longer switches this player's video renderer and holds no reference to it.
     */
    private void removeSurfaceCallbacks() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        removeSurfaceCallbacks();
        super.setVideoSurfaceHolder(holder);
        if (holder != null) {
            // Registered only after super.setVideoSurfaceHolder(holder) and only for a non-null holder. The one of
            // the holder before is removed first, so a holder carries one callback of this player.
            surfaceHolder = holder;
            holder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    int videoRendererIndex = findVideoRendererIndex();
                    if (videoRendererIndex >= 0) {
                        // A surface being created passes false; surfaceDestroyed passes true for
                        // the same index. The two calls must stay paired.
                        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(videoRendererIndex, false));
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    int videoRendererIndex = findVideoRendererIndex();
                    if (videoRendererIndex >= 0) {
                        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(videoRendererIndex, true));
                    }
                }
            });
        }
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        removeSurfaceCallbacks();
        super.setVideoTextureView(textureView);
        if (textureView != null) {
            this.textureView = textureView;
            // Read after super.setVideoTextureView(textureView), so any listener installed there is the one wrapped
            // and forwarded to.
            final TextureView.SurfaceTextureListener originalListener = textureView.getSurfaceTextureListener();
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    if (originalListener != null) {
                        originalListener.onSurfaceTextureAvailable(texture, width, height);
                    }
                    int videoRendererIndex = findVideoRendererIndex();
                    if (videoRendererIndex >= 0) {
                        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(videoRendererIndex, false));
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                    if (originalListener != null) {
                        originalListener.onSurfaceTextureSizeChanged(texture, width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // The renderer flag is set before the wrapped listener sees the destroy. Its
                    // return value is passed through. With no wrapped listener, false means by
                    // TextureView rules the texture is not released here.
                    int videoRendererIndex = findVideoRendererIndex();
                    if (videoRendererIndex >= 0) {
                        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(videoRendererIndex, true));
                    }
                    if (originalListener != null) {
                        return originalListener.onSurfaceTextureDestroyed(texture);
                    }
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                    if (originalListener != null) {
                        originalListener.onSurfaceTextureUpdated(texture);
                    }
                }
            });
        }
    }

    @Override
    public void clearVideoSurface() {
        removeSurfaceCallbacks();
        super.clearVideoSurface();
    }

    @Override
    public void release() {
        removeSurfaceCallbacks();
        super.release();
    }
}
