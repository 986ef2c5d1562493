// Stand-in for the Urban Airship SDK PushManager: getUserNotificationsEnabled() tells whether the
// user turned notifications on, preferenceDataStore is Airship's preference store,
// permissionDelegate the notification permission's record, runWhenChannelReady(task) runs a task
// once the channel is ready, and the notification provider is the app's. deliverPush(message) is
// where a push arrives: with push enabled, the provider makes the notification arguments and the
// notification, which is then posted. See UAirship and README "Stand-ins".
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.urbanairship.PreferenceDataStore;
import com.urbanairship.PrivacyManager;
import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationProvider;
import com.urbanairship.push.notifications.NotificationResult;

public final class PushManager {
    public static final String USER_NOTIFICATIONS_ENABLED_KEY = "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";
    static final String NOTIFICATIONS_PERMITTED_KEY = "com.urbanairship.push.NOTIFICATIONS_PERMITTED";
    static final String DEFAULT_CHANNEL = "com.urbanairship.default";

    private final Context context;
    private final PrivacyManager privacyManager;
    public final PreferenceDataStore preferenceDataStore;
    public final PermissionDelegate permissionDelegate;
    private volatile NotificationProvider notificationProvider;

    public PushManager(Context context, PreferenceDataStore store, PrivacyManager privacyManager) {
        this.context = context;
        this.preferenceDataStore = store;
        this.privacyManager = privacyManager;
        this.permissionDelegate = new PermissionDelegate();
    }

    public boolean getUserNotificationsEnabled() {
        return preferenceDataStore.getBoolean(USER_NOTIFICATIONS_ENABLED_KEY, false);
    }

    public NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    public void setNotificationProvider(NotificationProvider provider) {
        notificationProvider = provider;
    }

    /** The channel exists from take-off on, so the task runs at once. */
    public void runWhenChannelReady(Runnable task) {
        task.run();
    }

    /**
     * Hands an incoming push to the notification provider and posts the notification it makes.
     * Nothing happens while push is disabled, by the privacy manager or by the user.
     */
    public void deliverPush(PushMessage message) {
        NotificationProvider provider = notificationProvider;
        if (provider == null || !privacyManager.isEnabled(PrivacyManager.FEATURE_PUSH)
                || !getUserNotificationsEnabled()) {
            return;
        }
        NotificationArguments arguments = provider.onCreateNotificationArguments(context, message);
        NotificationResult result = provider.onCreateNotification(context, arguments);
        if (result == null || result.getNotification() == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = result.getNotification();
        manager.notify(arguments.getNotificationTag(), arguments.getNotificationId(), notification);
        provider.onNotificationCreated(context, notification, arguments);
    }

    /** Records whether the system lets the app post notifications. */
    public final class PermissionDelegate {
        /** Checks the notification permission again and remembers the answer. */
        public void checkPermission() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            preferenceDataStore.put(NOTIFICATIONS_PERMITTED_KEY, manager != null && manager.areNotificationsEnabled());
        }

        /** Forgets the permission, as push is being turned off. */
        public void forgetPermission() {
            preferenceDataStore.put(NOTIFICATIONS_PERMITTED_KEY, false);
        }
    }
}
