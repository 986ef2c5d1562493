// Stand-in for the Urban Airship SDK NotificationResult: a notification to post, or cancel() for
// a push that shows none. See README "Stand-ins".
package com.urbanairship.push.notifications;

import android.app.Notification;

public final class NotificationResult {
    public static final int OK = 0;
    public static final int CANCEL = 2;

    private final Notification notification;
    private final int status;

    private NotificationResult(Notification notification, int status) {
        this.notification = notification;
        this.status = status;
    }

    public static NotificationResult notification(Notification notification) {
        return new NotificationResult(notification, OK);
    }

    /** The result of a push that posts no notification. */
    public static NotificationResult cancel() {
        return new NotificationResult(null, CANCEL);
    }

    public Notification getNotification() {
        return notification;
    }

    public int getStatus() {
        return status;
    }
}
