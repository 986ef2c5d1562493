// Stand-in for the Urban Airship SDK NotificationResult, under the short names the code uses:
// a notification to post with its status, or a() for a push that shows none.
// See README "Stand-ins".
package cg;

import android.app.Notification;

public final class k_2 {
    public final Notification notification;
    public final int status;

    public k_2(Notification notification, int status) {
        this.notification = notification;
        this.status = status;
    }

    /** The result of a push that posts no notification. */
    public static k_2 a() {
        return new k_2(null, 2);
    }
}
