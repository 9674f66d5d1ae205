package com.lannoria.lib.exo.cast;

import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;

import com.google.android.gms.cast.MediaInfo;

/**
 * The cast button of the controller. It is themed like the media router's own button. When a Cast
 * route is picked from the chooser it opened, it takes the media and position from its loader and
 * hands them to MediaCastManager: saved as the pending load while the session starts, or played
 * at once when a session is already connected.
 */
public class MediaRouteButton extends android.support.v7.app.MediaRouteButton {
    /** The route callback of the button whose chooser was opened last. */
    private static MediaRouter.Callback chooserCallback;
    private CastMediaLoader mediaLoader;

    public interface CastMediaLoader {
        MediaInfo getMediaInfo();

        long getCurrentPosition();
    }

    private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            router.removeCallback(this);
            if (chooserCallback == this)
                chooserCallback = null;
            if (mediaLoader == null || !route.matchesSelector(getRouteSelector()))
                return;
            MediaInfo media = mediaLoader.getMediaInfo();
            long position = mediaLoader.getCurrentPosition();
            if (MediaCastManager.getInstance().isConnected())
                MediaCastManager.getInstance().playOrLoad(media, true, position);
            else
                MediaCastManager.getInstance().setPendingLoad(media, true, position);
        }
    };

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(CastThemeHelper.withMediaRouterTheme(context), attrs, defStyleAttr);
    }

    public void setMediaLoader(CastMediaLoader mediaLoader) {
        this.mediaLoader = mediaLoader;
    }

    @Override
    public boolean showDialog() {
        MediaRouter router = MediaRouter.getInstance(getContext());
        if (chooserCallback != null)
            router.removeCallback(chooserCallback);
        chooserCallback = routeCallback;
        router.addCallback(getRouteSelector(), routeCallback);
        return super.showDialog();
    }
}
