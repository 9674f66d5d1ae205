// Stand-in for com.google.android.gms.cast.MediaQueueItem and its Builder (play-services-cast).
// A built item has no id (INVALID_ITEM_ID); the stand-in device gives each queued copy the next
// id through the (stand-in only) copy constructor with an id.
package com.google.android.gms.cast;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo media;
    private final int itemId;

    MediaQueueItem(MediaInfo media) {
        this(media, INVALID_ITEM_ID);
    }

    /** Stand-in only: the device side's copy of a queued item under the id it assigned. */
    public MediaQueueItem(MediaQueueItem item, int itemId) {
        this(item.media, itemId);
    }

    private MediaQueueItem(MediaInfo media, int itemId) {
        this.media = media;
        this.itemId = itemId;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public static class Builder {
        private final MediaInfo media;

        public Builder(MediaInfo media) {
            this.media = media;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(media);
        }
    }
}
