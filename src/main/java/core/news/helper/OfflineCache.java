/*
 * Reads a feed's cached posts back from a Java-serialized file in the app's external cache
 * directory, one file per screen id, through a shared instance.
 */
package core.news.helper;

import android.content.Context;
import android.util.Log;

import core.news.data.base.IFlexItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Load offline cache
 */

public class OfflineCache {

    private static OfflineCache instance = new OfflineCache();

    public static OfflineCache getInstance() {
        return instance;
    }

    /**
     * Load cache posts from file
     */
    public List<? extends IFlexItem> loadCachedPosts(Context context, String screenId) {
        // Null is returned whenever no list can be read: no id, no external cache directory, or a
        // failed read.
        if (screenId == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        // The path is the external cache dir, then offline_cache, then the screen id; a missing
        // file raises FileNotFoundException, an IOException, so it also returns null.
        File file = new File(dir.getAbsolutePath() + File.separatorChar + "offline_cache" + File.separatorChar + screenId);
        FileInputStream fileStream = null;

        try {
            fileStream = new FileInputStream(file);
            ObjectInputStream objectStream = new ObjectInputStream(fileStream);
            Object result = objectStream.readObject();
            Log.e("lll", "loadCachedPosts. Success. Screen id: " + screenId);
            return (List<IFlexItem>) result;
        } catch (IOException | ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Closing the file stream runs on success and failure alike; a failure to close is
            // only printed.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
