// Stand-in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework;
// the real one can't be constructed without the Play services app). It offers the Cast route
// category as its merged selector and drives the SessionManager from MediaRouter route selection.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

public class CastContext {
    private static CastContext instance;

    private final MediaRouteSelector mergedSelector;
    private final SessionManager sessionManager;

    private CastContext(Context context) {
        MediaRouter mediaRouter = MediaRouter.getInstance(context);
        // Unlike the real CastContext, which builds its selector from the receiver app named by
        // the manifest's options provider, this stub always uses the one generic Cast category.
        mergedSelector = new MediaRouteSelector.Builder()
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST")
                .build();
        sessionManager = new SessionManager();
        mediaRouter.addCallback(mergedSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (route.matchesSelector(mergedSelector))
                    sessionManager.startSession();
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (route.matchesSelector(mergedSelector))
                    sessionManager.endSession();
            }
        });
    }

    public static CastContext getSharedInstance(Context context) {
        if (instance == null)
            instance = new CastContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
