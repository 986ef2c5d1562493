// Stand-in for the Urban Airship SDK PushMessage: data is the message's data (key to value),
// getPushBundle() the same as a Bundle, getExtra(key) one value, and the alert text, the actions,
// public-notification and style payloads, the summary and the notification tag each have their
// getter. See UAirship and README "Stand-ins".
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

    public final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public String getExtra(String key) {
        return data.get(key);
    }

    public String getAlert() {
        return data.get(EXTRA_ALERT);
    }

    public String getActionsPayload() {
        return data.get(EXTRA_ACTIONS);
    }

    public String getPublicNotificationPayload() {
        return data.get(EXTRA_PUBLIC_NOTIFICATION);
    }

    public Bundle getPushBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public String getStylePayload() {
        return data.get(EXTRA_STYLE);
    }

    public String getSummary() {
        return data.get(EXTRA_SUMMARY);
    }

    public String getNotificationTag() {
        return data.get(EXTRA_NOTIFICATION_TAG);
    }

    @Override
    public String toString() {
        return "PushMessage" + data;
    }
}
