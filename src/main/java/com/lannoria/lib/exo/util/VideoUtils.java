package com.lannoria.lib.exo.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class VideoUtils {

    /**
     * Returns null on any failure. The retriever is released on every path.
     */
    public static Bitmap getVideoFrame(String sourceUrl) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();

            //use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(sourceUrl, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (Exception ex) {

        } finally {
            if (retriever != null)
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // Newer platforms declare IOException on release(); there is nothing left to free.
                }
        }

        return null;
    }

    public static boolean isBlank(String str) {
        // Strings that are empty after trimming count as blank.
        return str == null || str.trim().isEmpty();
    }
}
