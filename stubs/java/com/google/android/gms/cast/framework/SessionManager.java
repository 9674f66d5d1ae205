// Stand-in for com.google.android.gms.cast.framework.SessionManager (play-services-cast-framework).
// CastContext starts a session when the stand-in Cast route is selected and ends it when the
// route is unselected. onSessionStarting/onSessionEnding come at once, onSessionStarted/
// onSessionEnded follow on the main looper, as when a real device answers.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private final List<Class> listenerClasses = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
        listenerClasses.add(sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listeners.remove(index);
            listenerClasses.remove(index);
        }
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * This stub never fails, suspends or resumes a session, so only the starting, started, ending
     * and ended callbacks are ever called; the real manager also reports those other outcomes.
     */
    void startSession() {
        if (currentSession != null)
            return;
        final CastSession session = new CastSession("stand-in-session-" + (++sessionCount));
        currentSession = session;
        for (SessionManagerListener listener : listenersFor(session))
            listener.onSessionStarting(session);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSession != session)
                    return;
                session.connect();
                for (SessionManagerListener listener : listenersFor(session))
                    listener.onSessionStarted(session, session.getSessionId());
            }
        });
    }

    void endSession() {
        final CastSession session = currentSession;
        if (session == null)
            return;
        for (SessionManagerListener listener : listenersFor(session))
            listener.onSessionEnding(session);
        currentSession = null;
        session.disconnect();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionManagerListener listener : listenersFor(session))
                    listener.onSessionEnded(session, 0);
            }
        });
    }

    private List<SessionManagerListener> listenersFor(Session session) {
        List<SessionManagerListener> result = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerClasses.get(i).isInstance(session))
                result.add(listeners.get(i));
        }
        return result;
    }
}
