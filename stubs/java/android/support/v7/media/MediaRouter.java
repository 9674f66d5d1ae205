// Stand-in for android.support.v7.media.MediaRouter (support mediarouter-v7, which is served at no
// version). It knows two routes: the default route (this device) and one stand-in Cast device,
// which is what discovery of a Cast receiver on the network would publish. Selecting a route
// tells the callbacks (the cast framework stand-in starts or ends its session from them).
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int UNSELECT_REASON_STOPPED = 2;
    /** The control category the cast framework stand-in puts in its merged selector. */
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "Phone", null);
        routes.add(defaultRoute);
        routes.add(new RouteInfo(this, "Stand-in Cast device", CATEGORY_CAST));
        selectedRoute = defaultRoute;
    }

    public static MediaRouter getInstance(Context context) {
        if (instance == null)
            instance = new MediaRouter();
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute)
            return;
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        for (Callback callback : new ArrayList<>(callbacks))
            callback.onRouteUnselected(this, old);
        for (Callback callback : new ArrayList<>(callbacks))
            callback.onRouteSelected(this, route);
    }

    public void unselect(int reason) {
        selectRoute(defaultRoute);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public static final class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final String controlCategory;

        RouteInfo(MediaRouter router, String name, String controlCategory) {
            this.router = router;
            this.name = name;
            this.controlCategory = controlCategory;
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return controlCategory != null && selector != null && selector.hasControlCategory(controlCategory);
        }

        public void select() {
            router.selectRoute(this);
        }
    }

    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
