// Stand-in for Firebase Performance Monitoring's SessionManager, which is not served: the one
// instance that tracks the performance session. See README "Stand-ins".
package com.google.firebase.perf.session;

public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }
}
