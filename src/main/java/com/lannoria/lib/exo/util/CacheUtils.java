/*
 * Helpers for media caching: free space on the data partition, and the path and recursive deletion
 * of a named folder under the app cache directory.
 */
package com.lannoria.lib.exo.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CacheUtils {

    // available bytes on the data partition
    public static long getAvailableBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Before API 18 the int getters are used, so the block size is cast to long before
        // multiplying; 4096 bytes × 1,000,000 blocks is 4,096,000,000, beyond int range.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? stat.getBlockSizeLong() * stat.getAvailableBlocksLong() : (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    public static File getCacheFile(Context context, String folder, String key) {
        return new File(context.getCacheDir().getAbsolutePath() + File.separatorChar + folder, key);
    }

    public static void clearCache(Context context, String folder) {
        deleteRecursively(new File(context.getCacheDir().getAbsolutePath() + File.separatorChar + folder));
    }

    public static void deleteRecursively(File file) {
        // Children are deleted first because File.delete only removes empty directories; a null
        // listing skips to the delete, whose result is ignored.
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    deleteRecursively(new File(file, child));
                }
            }
        }
        file.delete();
    }
}
