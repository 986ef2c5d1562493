// Stand-in for the Urban Airship SDK PushManager, under the short names the code uses: m() tells
// whether the user turned notifications on, l is the preference store, w the notification
// permission delegate, i(task) runs a task once the channel is ready, and j is the app's
// notification provider. deliverPush(message) is where a push arrives: with push enabled, the
// provider makes the notification arguments and the notification, which is then posted.
// See UAirship and README "Stand-ins".
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.urbanairship.PreferenceDataStore;
import com.urbanairship.PrivacyManager;

public final class PushManager {
    public static final String USER_NOTIFICATIONS_ENABLED_KEY = "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";
    static final String NOTIFICATIONS_PERMITTED_KEY = "com.urbanairship.push.NOTIFICATIONS_PERMITTED";
    static final String DEFAULT_CHANNEL = "com.urbanairship.default";

    private final Context context;
    private final PrivacyManager privacyManager;
    public final PreferenceDataStore l;
    public final PermissionDelegate w;
    public volatile cg.j_2 j;

    public PushManager(Context context, PreferenceDataStore store, PrivacyManager privacyManager) {
        this.context = context;
        this.l = store;
        this.privacyManager = privacyManager;
        this.w = new PermissionDelegate();
    }

    public boolean m() {
        return l.getBoolean(USER_NOTIFICATIONS_ENABLED_KEY, false);
    }

    /** The channel exists from take-off on, so the task runs at once. */
    public void i(Runnable task) {
        task.run();
    }

    /**
     * Hands an incoming push to the notification provider and posts the notification it makes.
     * Nothing happens while push is disabled, by the privacy manager or by the user.
     */
    public void deliverPush(PushMessage message) {
        cg.j_2 provider = j;
        if (provider == null || !privacyManager.isEnabled(PrivacyManager.FEATURE_PUSH) || !m()) {
            return;
        }
        cg.e_2 arguments = provider.b(context, message);
        cg.k_2 result = provider.d(context, arguments);
        if (result == null || result.notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = result.notification;
        manager.notify(arguments.c, arguments.a, notification);
        provider.c(context, notification, arguments);
    }

    /** Records whether the system lets the app post notifications. */
    public final class PermissionDelegate {
        /** Checks the notification permission again and remembers the answer. */
        public void a() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            l.n(NOTIFICATIONS_PERMITTED_KEY, manager != null && manager.areNotificationsEnabled());
        }

        /** Forgets the permission, as push is being turned off. */
        public void i() {
            l.n(NOTIFICATIONS_PERMITTED_KEY, false);
        }
    }
}
