// Stand-in for the Urban Airship SDK NotificationArguments: the push a notification is made for,
// with its notification id, channel and tag. The code fills in the Builder's fields and makes the
// arguments from it. See README "Stand-ins".
package com.urbanairship.push.notifications;

import com.urbanairship.push.PushMessage;

public final class NotificationArguments {
    private final PushMessage message;
    private final int notificationId;
    private final String notificationChannelId;
    private final String notificationTag;

    public NotificationArguments(Builder builder) {
        this.message = builder.message;
        this.notificationId = builder.notificationId;
        this.notificationChannelId = builder.notificationChannelId;
        this.notificationTag = builder.notificationTag;
    }

    public PushMessage getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public String getNotificationTag() {
        return notificationTag;
    }

    public static final class Builder {
        final PushMessage message;
        public int notificationId;
        public String notificationChannelId;
        public String notificationTag;

        public Builder(PushMessage message) {
            this.message = message;
        }
    }
}
