// Stand-in for com.google.android.gms.cast.framework.CastSession (play-services-cast-framework):
// a session with the stand-in Cast device. Its RemoteMediaClient exists only while connected.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private RemoteMediaClient remoteMediaClient;

    CastSession(String sessionId) {
        super(sessionId);
    }

    void connect() {
        connected = true;
        remoteMediaClient = new RemoteMediaClient();
    }

    void disconnect() {
        connected = false;
        if (remoteMediaClient != null)
            remoteMediaClient.disconnect();
        remoteMediaClient = null;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
