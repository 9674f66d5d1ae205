// Stand-in for com.google.android.gms.cast.MediaStatus (play-services-cast): a snapshot of the
// stand-in device's queue and current item. getIndexById returns Integer (null when the id is
// not queued), as in the served releases.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final List<MediaQueueItem> queueItems;
    private final int currentItemId;

    /** Stand-in only: built by the stand-in device from its state. */
    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId) {
        this.queueItems = Collections.unmodifiableList(new ArrayList<>(queueItems));
        this.currentItemId = currentItemId;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public Integer getIndexById(int itemId) {
        for (int i = 0; i < queueItems.size(); i++) {
            if (queueItems.get(i).getItemId() == itemId)
                return i;
        }
        return null;
    }

    public MediaQueueItem getQueueItem(int index) {
        if (index < 0 || index >= queueItems.size())
            return null;
        return queueItems.get(index);
    }

}
