/*
 * Wraps private SharedPreferences access. String preferences live in a file the caller names, and
 * short-lived int flags live in the fixed file "temp", where popTempInt reads a value once and
 * clears it.
 */
package core.news.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static String getPref(Context context, String filename, String key) {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Returns null when the key has never been stored.
        return prefs.getString(key, null);
    }

    public static void putPref(Context context, String filename, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    // reads the value once and removes it
    public static int popTempInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        // A missing key yields the caller's default, and the removal is still queued.
        int value = prefs.getInt(key, defaultValue);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
        return value;
    }

    public static void putTempInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
