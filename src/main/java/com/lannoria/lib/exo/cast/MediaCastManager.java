/*
 * Process-wide singleton over the Cast framework. init registers a session listener; after that,
 * the load, enqueue, jump and remove calls send commands to the current session's
 * RemoteMediaClient, and each checks isConnected first. A load requested while no session exists
 * can be stored with setPendingMedia or setPendingLoad, and it is sent when a session starts or
 * resumes. Registered CastListeners hear about status updates from the remote client, and about
 * session ends with the media and position captured just before the end. Until init passes its
 * availability check, castContext stays null, isConnected returns false and every command returns
 * without doing anything.
 */
package com.lannoria.lib.exo.cast;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.media.player.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class MediaCastManager {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static MediaCastManager instance = new MediaCastManager();
    /**
     * Stored as passed to init. Later code checks whether it is a FragmentActivity to decide
     * whether to attach result callbacks, and uses it for toasts.
     */
    Context context;
    Object currentSession;
    /**
     * Held as Object and cast to CastContext at each use; it is null until init succeeds, and
     * isConnected and isInitialized test for that.
     */
    Object castContext;
    /**
     * A MediaInfo waiting for a session; onSessionActive sends it through loadMedia and then
     * clears it.
     */
    Object pendingMedia;
    /**
     * Reset to true by setPendingMedia and after a pending load is sent; setPendingLoad sets it
     * from its autoplay argument.
     */
    boolean pendingPlay = true;
    private Object mediaRouter;
    private SessionManagerListener<CastSession> listener;
    /**
     * Start position in milliseconds for the pending load; it is reset to 0 in the same places as
     * pendingMedia.
     */
    long pendingPosition = 0;
    /** Views that follow the device (held weakly); told on the main thread. */
    private final Set<CastListener> castListeners = Collections.newSetFromMap(new WeakHashMap<CastListener, Boolean>());
    /** What the device was playing, and where, when the session began to end. */
    private MediaInfo endedMedia;
    private long endedPosition;

    public interface CastListener {
        /** The session started or ended, or the device reported a new status (queue, item, state). */
        void onCastStatusChanged();

        /** The session ended while the device was at position in media (null when it played nothing). */
        void onCastSessionEnded(MediaInfo media, long position);
    }

    /**
     * A single instance, registered on the RemoteMediaClient each time a session becomes active,
     * so every device status update reaches the CastListeners.
     */
    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            notifyStatusChanged();
        }
    };

    private MediaCastManager() {

    }

    public static MediaCastManager getInstance() {
        return instance;
    }

    /**
     * Stores nothing when Cast is unavailable, so a failed check leaves the manager uninitialized.
     * A new listener object is built on each call.
     */
    public void init(Context context) {
        if (!isCastAvailable(context))
            return;
        this.context = context;
        mediaRouter = MediaRouter.getInstance(this.context);
        castContext = CastContext.getSharedInstance(this.context);
        listener = new SessionManagerListener() {


            private void onSessionFailed() {
            }

            // Shared by onSessionStarted and onSessionResumed. It records the session, hooks
            // statusCallback, then sends any pending load. The pending fields are cleared after
            // the loadMedia call even when loadMedia returns without sending, for example when the
            // media is already queued.
            private void onSessionActive(CastSession castSession) {
                Log.d("MediaCastManager", "onApplicationConnected: ");
                currentSession = castSession;
                if (castSession.getRemoteMediaClient() != null)
                    castSession.getRemoteMediaClient().registerCallback(statusCallback);
                if (pendingMedia != null) {
                    loadMedia((MediaInfo) pendingMedia, pendingPosition);
                    pendingMedia = null;
                    pendingPosition = 0;
                    pendingPlay = true;
                }
            }

            public void onSessionStarting(CastSession castSession) {
                Log.d("MediaCastManager", "onSessionStarting: ");
            }

            // Listeners receive the endedMedia and endedPosition saved by onSessionEnding, so that
            // callback's values must be captured first. After that, a general status change is
            // broadcast.
            public void onSessionEnded(CastSession castSession, int error) {
                Log.d("MediaCastManager", "onSessionEnded: ");
                // The ended session is no longer current; a saved load waits for the next session.
                currentSession = null;
                // Listeners are called over a copy, so a listener that adds another one during the
                // callback does not change the set while it is being iterated.
                for (CastListener castListener : new ArrayList<>(castListeners))
                    castListener.onCastSessionEnded(endedMedia, endedPosition);
                notifyStatusChanged();
            }

            public void onSessionStarted(CastSession castSession, String sessionId) {
                Log.d("MediaCastManager", "onSessionStarted: ");
                onSessionActive(castSession);
            }

            public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                Log.d("MediaCastManager", "onSessionResumed: ");
                onSessionActive(castSession);
            }

            // Reads the ending session's client before onSessionEnded runs. With no client,
            // listeners later get null media and position 0.
            public void onSessionEnding(CastSession castSession) {
                Log.d("MediaCastManager", "onSessionEnding: ");
                RemoteMediaClient client = castSession.getRemoteMediaClient();
                endedMedia = client != null ? client.getMediaInfo() : null;
                endedPosition = client != null ? client.getApproximateStreamPosition() : 0;
            }

            public void onSessionResumeFailed(CastSession castSession, int error) {
                Log.d("MediaCastManager", "onSessionResumeFailed: ");
                onSessionFailed();
            }

            public void onSessionResuming(CastSession castSession, String sessionId) {
                Log.d("MediaCastManager", "onSessionResuming: ");
            }

            public void onSessionStartFailed(CastSession castSession, int error) {
                Log.d("MediaCastManager", "onSessionStartFailed: ");
                onSessionFailed();
            }

            public void onSessionSuspended(CastSession castSession, int reason) {
                Log.d("MediaCastManager", "onSessionSuspended: ");
            }

            // Listener callbacks forward to the typed handlers above
            @Override
            public void onSessionEnding(Session session) {
                onSessionEnding((CastSession) session);
            }

            @Override
            public void onSessionSuspended(Session session, int error) {
                onSessionSuspended((CastSession) session, error);
            }

            @Override
            public void onSessionResuming(Session session, String sessionId) {
                onSessionResuming((CastSession) session, sessionId);
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                onSessionResumed((CastSession) session, wasSuspended);
            }

            @Override
            public void onSessionStarting(Session session) {
                onSessionStarting((CastSession) session);
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                onSessionResumeFailed((CastSession) session, error);
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                onSessionStarted((CastSession) session, sessionId);
            }

            @Override
            public void onSessionEnded(Session session, int error) {
                onSessionEnded((CastSession) session, error);
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {
                onSessionStartFailed((CastSession) session, error);
            }
        };
        ((CastContext) castContext).getSessionManager().removeSessionManagerListener(listener, CastSession.class);
        ((CastContext) castContext).getSessionManager().addSessionManagerListener(listener, CastSession.class);
    }

    /**
     * Clears any position or autoplay value from an earlier setPendingLoad, so the media starts at
     * 0 and plays.
     */
    public void setPendingMedia(MediaInfo media) {
        pendingMedia = media;
        pendingPlay = true;
        pendingPosition = 0;
    }

    /**
     * Does nothing for null media, no connection, or media whose contentId is already in the
     * device queue. When the device reports a non-empty queue, the new item is inserted right
     * after the current one and played. Otherwise a new one-item queue is loaded starting at
     * position.
     */
    public void loadMedia(MediaInfo media, final long position) {
        if (media == null || !isConnected()) {
            return;
        }
        if (isQueued(media))
            return;
        final MediaQueueItem item =
                new MediaQueueItem.Builder(media).build();
        PendingResult<RemoteMediaClient.MediaChannelResult> result = null;
        final MediaStatus status = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        if (status != null && status.getQueueItems() != null && status.getQueueItems().size() > 0) {
            // Example: with 3 reported items, a currentIndex of 2 equals size() - 1 and takes the
            // "last one" branch. A value of 0 or 1 uses the id of the entry at currentIndex + 1.
            int currentIndex = status.getIndexById(status.getCurrentItemId());
            // Passing INVALID_ITEM_ID as the insert-before id places the item at the end of the
            // queue.
            if (currentIndex == status.getQueueItems().size() - 1)//last one
                result =
                        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueInsertAndPlayItem(item,
                                MediaQueueItem.INVALID_ITEM_ID, position, null);
            else
                result =
                        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueInsertAndPlayItem(item,
                                status.getQueueItem(currentIndex + 1).getItemId(), position, null);
        } else {
            // With no reported queue, a one-item array is loaded, starting at the requested
            // position.
            result =
                    ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueLoad(new MediaQueueItem[]{item},
                            0, 0, position, null);
        }
        // ResolvingResultCallbacks needs an Activity, so callbacks are attached only when the
        // stored context is a FragmentActivity; otherwise the result is not observed. On success
        // play() is sent; on a failure that cannot be resolved, a toast is shown and any selected
        // route is unselected, which stops casting.
        if (context instanceof FragmentActivity)
            result.setResultCallback(new ResolvingResultCallbacks((Activity) context, 0) {
                @Override
                public void onSuccess(Result result) {
                    onMediaChannelResult((RemoteMediaClient.MediaChannelResult) result);
                }

                @Override
                public void onUnresolvableFailure(Status status) {
                    Toast.makeText(context, R.string.cast_error_noti, Toast.LENGTH_SHORT).show();
                    if (((MediaRouter) mediaRouter).getSelectedRoute() != null)
                        ((MediaRouter) mediaRouter).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                }

                public void onMediaChannelResult(RemoteMediaClient.MediaChannelResult result) {
                    ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                }
            });
        // Shown as soon as the request is sent, before any result arrives, and even when no
        // callback was attached.
        Toast.makeText(context, R.string.loading_cast_noti, Toast.LENGTH_SHORT).show();
    }

    /**
     * Media already in the queue is found by contentId and jumped to at its stored place, so
     * millis is used only when loading new media.
     */
    public void playOrLoad(MediaInfo media, boolean autoplay, long millis) {
        if (media == null || !isConnected())
            return;
        if (isQueued(media))
            playQueuedItem(media);
        else
            loadMedia(media, millis);
    }

    /**
     * The jump and the play are both sent right away; play() does not wait for the jump to finish.
     */
    public void jumpToQueueItem(MediaQueueItem item) {
        if (!isConnected() || item == null)
            return;
        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueJumpToItem(item.getItemId(), null);
        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
    }

    /**
     * The first entry whose item.getMedia().getContentId() equals info.getContentId() is sent and ends the method. With no
     * match it falls back to loadMedia at 0, but only when a status was reported; a null status
     * does nothing.
     */
    public void playQueuedItem(MediaInfo info) {
        if (!isConnected() || info == null)
            return;
        MediaStatus status = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        if (status != null) {
            List<MediaQueueItem> items = status.getQueueItems();
            if (items != null) {
                for (MediaQueueItem item : items) {
                    if (item.getMedia().getContentId().equals(info.getContentId())) {
                        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueJumpToItem(item.getItemId(), null);
                        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                        return;
                    }
                }
            }
            loadMedia(info, 0);
        }
    }


    /**
     * Kept until the next session start or resume; a later call to this or setPendingMedia
     * replaces it.
     */
    public void setPendingLoad(MediaInfo media, boolean autoplay, long millis) {
        pendingMedia = media;
        pendingPlay = autoplay;
        pendingPosition = millis;
    }

    /**
     * Sends play() right after the remove request, whichever item was removed.
     */
    public void removeQueueItem(MediaQueueItem item) {
        if (!isConnected() || item == null)
            return;
        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueRemoveItem(item.getItemId(), null);
        ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
    }

    /**
     * Connected requires init to have run, a non-null session and a non-null session.getRemoteMediaClient(). The
     * queue operations here check this first.
     */
    public boolean isConnected() {
        if (castContext == null)
            return false;
        CastSession session = ((CastContext) castContext).getSessionManager().getCurrentCastSession();
        return session != null && session.getRemoteMediaClient() != null;
    }

    /**
     * Both classes must be on the classpath and Play services must report SUCCESS. A missing class
     * prints the stack trace and returns false rather than throwing.
     */
    public boolean isCastAvailable(Context context) {
        try {
            Class.forName("android.support.v7.app.MediaRouteButton");
            Class.forName("com.google.android.gms.cast.framework.CastContext");
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null, not an exception, when uninitialized or when no session or session.getRemoteMediaClient() is
     * present.
     */
    public MediaQueueItem getCurrentItem() {
        if (castContext == null || ((CastContext) castContext).getSessionManager().getCurrentCastSession() == null || ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
            return null;
        return ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getCurrentItem();
    }

    /**
     * Compares item.getMedia().getContentId() with media.getContentId() across every reported entry. False when not connected,
     * when media is null, or when there is no status.
     */
    public boolean isQueued(MediaInfo media) {
        if (!isConnected())
            return false;
        MediaStatus status = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        if (media == null || status == null)
            return false;
        List<MediaQueueItem> items = status.getQueueItems();
        if (items != null) {
            for (MediaQueueItem item : items) {
                if (item.getMedia().getContentId().equals(media.getContentId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skips null, disconnected or already-queued media. A non-empty device queue gets the item
     * appended at its end; otherwise a one-item queue is loaded from start index 0. Unlike
     * loadMedia, nothing calls play() when the request succeeds.
     */
    public void enqueue(MediaInfo media) {
        if (media == null || !isConnected() || isQueued(media))
            return;
        MediaQueueItem item =
                new MediaQueueItem.Builder(media).build();
        PendingResult<RemoteMediaClient.MediaChannelResult> result;
        MediaStatus status = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        if (status != null && status.getQueueItems() != null && status.getQueueItems().size() > 0) {
            result = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueAppendItem(item, null);
        } else {
            result = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueLoad(new MediaQueueItem[]{item},
                    0, 0, null);
        }
        // Same Activity requirement as in loadMedia; here success does nothing and only a failure
        // gives feedback through a toast.
        if (context instanceof FragmentActivity)
            result.setResultCallback(new ResolvingResultCallbacks((Activity) context, 0) {
                public void onMediaChannelResult(RemoteMediaClient.MediaChannelResult result) {
                }

                @Override
                public void onUnresolvableFailure(Status status) {
                    Toast.makeText(context, R.string.cast_error_noti, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Result result) {
                    onMediaChannelResult((RemoteMediaClient.MediaChannelResult) result);
                }
            });
        Toast.makeText(context, R.string.loading_cast_noti, Toast.LENGTH_SHORT).show();
    }

    /**
     * True once init has passed the availability check, even if no session is connected.
     */
    public boolean isInitialized() {
        return castContext != null;
    }

    /**
     * The set holds listeners weakly, so a listener with no other strong reference can be dropped;
     * adding the same listener twice keeps one entry.
     */
    public void addCastListener(CastListener castListener) {
        castListeners.add(castListener);
    }

    /**
     * Iterates a copy for the same reason as the session-end broadcast.
     */
    private void notifyStatusChanged() {
        for (CastListener castListener : new ArrayList<>(castListeners))
            castListener.onCastStatusChanged();
    }

    /** The device's queue, or null when not connected or nothing is queued. */
    public List<MediaQueueItem> getQueueItems() {
        if (!isConnected())
            return null;
        MediaStatus status = ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
        return status != null ? status.getQueueItems() : null;
    }

    /** Pauses the device while it plays, otherwise lets it play. */
    public void togglePlayback() {
        if (isConnected())
            ((CastContext) castContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient().togglePlayback();
    }
}
