// Stand-in for the Urban Airship SDK NotificationProvider: makes the notification arguments for
// a push, then the notification, and is told once it is posted. The app's provider is set with
// PushManager.setNotificationProvider. See README "Stand-ins".
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public interface NotificationProvider {
    NotificationArguments onCreateNotificationArguments(Context context, PushMessage message);

    NotificationResult onCreateNotification(Context context, NotificationArguments arguments);

    void onNotificationCreated(Context context, Notification notification, NotificationArguments arguments);
}
