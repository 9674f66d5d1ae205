/*
 * Reports whether the device has a usable network by asking the system connectivity service about
 * its active network.
 */
package core.news.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

    /**
     * True when the active network is connected (or connecting). Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no network is reported.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network at all also counts as offline.
        return info != null && info.isConnectedOrConnecting();
    }
}
