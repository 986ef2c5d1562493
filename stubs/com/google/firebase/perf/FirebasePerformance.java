// Stand-in for Firebase Performance Monitoring's FirebasePerformance, which is not served:
// getInstance() is the monitor and setPerformanceCollectionEnabled turns performance collection
// on or off. See README "Stand-ins".
package com.google.firebase.perf;

public final class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private volatile boolean enabled = true;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
