// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection, which is not served:
// instrument(connection) would time the request; here it hands the connection back unchanged.
// See README "Stand-ins".
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
