// Stand-in for the Urban Airship SDK NotificationProvider, under the short names the code uses:
// b makes the notification arguments for a push, d makes the notification, c is told once it is
// posted. The app's provider is set on PushManager.j. See README "Stand-ins".
package cg;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public interface j_2 {
    e_2 b(Context context, PushMessage message);

    k_2 d(Context context, e_2 arguments);

    void c(Context context, Notification notification, e_2 arguments);
}
