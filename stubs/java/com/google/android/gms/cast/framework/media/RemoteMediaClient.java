// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (play-services-cast-
// framework) together with the stand-in Cast device's media player behind it. The device keeps a
// real queue (item ids given out 1, 2, 3, ...), the current item, the player state and the stream
// position, which advances with the clock while playing. After every request it tells its
// callbacks on the main looper; getMediaStatus() is computed from that state.
// Every request answers with a successful MediaChannelResult, delivered on the main looper; an answer
// delivered after the session ended is a failure (INTERRUPTED), as the real client's pending calls are.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int nextItemId = 1;
    private int currentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long positionClock;
    private boolean disconnected;

    /** Stand-in only: made by CastSession when the session with the device connects. */
    public RemoteMediaClient() {
    }

    /** Stand-in only: called by CastSession when the session with the device ends. */
    public void disconnect() {
        disconnected = true;
    }

    public interface MediaChannelResult extends Result {
    }

    public static abstract class Callback {
        public void onStatusUpdated() {
        }
    }

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    // ---- requests ----

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        return queueLoad(items, startIndex, repeatMode, 0, customData);
    }

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        queue.clear();
        for (MediaQueueItem item : items)
            enqueueCopy(item, queue.size());
        startItem(queue.get(startIndex).getItemId(), playPosition, true);
        return done();
    }

    public PendingResult<MediaChannelResult> queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, long playPosition, JSONObject customData) {
        MediaQueueItem queued = enqueueCopy(item, indexBefore(insertBeforeItemId));
        startItem(queued.getItemId(), playPosition, true);
        return done();
    }

    public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
        MediaQueueItem queued = enqueueCopy(item, queue.size());
        if (currentItemId == MediaQueueItem.INVALID_ITEM_ID)
            currentItemId = queued.getItemId();
        return done();
    }

    public PendingResult<MediaChannelResult> queueJumpToItem(int itemId, JSONObject customData) {
        if (indexOf(itemId) >= 0)
            startItem(itemId, 0, true);
        return done();
    }

    public PendingResult<MediaChannelResult> queueRemoveItem(int itemId, JSONObject customData) {
        int index = indexOf(itemId);
        if (index >= 0) {
            queue.remove(index);
            if (itemId == currentItemId) {
                // The device goes on with the item that followed (or the new last one).
                if (queue.isEmpty()) {
                    currentItemId = MediaQueueItem.INVALID_ITEM_ID;
                    playerState = MediaStatus.PLAYER_STATE_IDLE;
                    setPosition(0);
                } else {
                    startItem(queue.get(Math.min(index, queue.size() - 1)).getItemId(), 0,
                            playerState == MediaStatus.PLAYER_STATE_PLAYING);
                }
            }
        }
        return done();
    }

    public PendingResult<MediaChannelResult> play() {
        if (currentItemId != MediaQueueItem.INVALID_ITEM_ID && playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            setPosition(getApproximateStreamPosition());
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        return done();
    }

    public PendingResult<MediaChannelResult> pause() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setPosition(getApproximateStreamPosition());
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        }
        return done();
    }

    public void togglePlayback() {
        if (isPlaying())
            pause();
        else
            play();
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        if (currentItemId != MediaQueueItem.INVALID_ITEM_ID)
            setPosition(position);
        return done();
    }

    // ---- state ----

    public MediaStatus getMediaStatus() {
        if (queue.isEmpty())
            return null;
        return new MediaStatus(queue, currentItemId);
    }

    public MediaQueueItem getCurrentItem() {
        int index = indexOf(currentItemId);
        return index < 0 ? null : queue.get(index);
    }

    public MediaInfo getMediaInfo() {
        MediaQueueItem item = getCurrentItem();
        return item == null ? null : item.getMedia();
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getApproximateStreamPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING)
            return position + (SystemClock.elapsedRealtime() - positionClock);
        return position;
    }

    private MediaQueueItem enqueueCopy(MediaQueueItem item, int index) {
        MediaQueueItem queued = new MediaQueueItem(item, nextItemId++);
        queue.add(index, queued);
        return queued;
    }

    private void startItem(int itemId, long playPosition, boolean autoplay) {
        currentItemId = itemId;
        setPosition(playPosition);
        playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
    }

    private void setPosition(long newPosition) {
        position = newPosition;
        positionClock = SystemClock.elapsedRealtime();
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId)
                return i;
        }
        return -1;
    }

    /** Where an item inserted before itemId goes: the end when the id is INVALID_ITEM_ID or not queued. */
    private int indexBefore(int itemId) {
        int index = indexOf(itemId);
        return index < 0 ? queue.size() : index;
    }

    /** Tells listeners and callbacks about the new state and answers the request with success. */
    private PendingResult<MediaChannelResult> done() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks))
                    callback.onStatusUpdated();
            }
        });
        return new ChannelResult();
    }

    private final class ChannelResult extends PendingResult<MediaChannelResult> implements MediaChannelResult {
        @Override
        public Status getStatus() {
            // 14 is CommonStatusCodes.INTERRUPTED.
            return new Status(disconnected ? 14 : 0);
        }

        @Override
        public void setResultCallback(final ResultCallback<? super MediaChannelResult> callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(ChannelResult.this);
                }
            });
        }
    }
}
