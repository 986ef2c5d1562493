// Stand-in for the Urban Airship SDK PushMessage, under the short names the code uses: e is the
// message's data (key to value), h() the same as a Bundle, b() the alert text, d() the actions
// payload, g() the public-notification payload, k() the style payload, l() the summary and f()
// the notification tag. See UAirship and README "Stand-ins".
package com.urbanairship.push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";
    public static final String EXTRA_PUBLIC_NOTIFICATION = "com.urbanairship.public_notification";
    public static final String EXTRA_STYLE = "com.urbanairship.style";
    public static final String EXTRA_SUMMARY = "com.urbanairship.summary";
    public static final String EXTRA_NOTIFICATION_TAG = "com.urbanairship.notification_tag";

    public final Map<String, String> e;

    public PushMessage(Map<String, String> data) {
        this.e = new HashMap<>(data);
    }

    public String b() {
        return e.get(EXTRA_ALERT);
    }

    public String d() {
        return e.get(EXTRA_ACTIONS);
    }

    public String g() {
        return e.get(EXTRA_PUBLIC_NOTIFICATION);
    }

    public Bundle h() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : e.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public String k() {
        return e.get(EXTRA_STYLE);
    }

    public String l() {
        return e.get(EXTRA_SUMMARY);
    }

    public String f() {
        return e.get(EXTRA_NOTIFICATION_TAG);
    }

    @Override
    public String toString() {
        return "PushMessage" + e;
    }
}
