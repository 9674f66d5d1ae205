package core.news.log;

import android.util.Log;

/**
 * Debug log of the data layer.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
