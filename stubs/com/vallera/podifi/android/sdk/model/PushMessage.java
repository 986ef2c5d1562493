// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a push message handed to the SDK.
package com.vallera.podifi.android.sdk.model;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    private final Map<String, String> data;

    private PushMessage(Map<String, String> data) {
        this.data = data;
    }

    /** Reads the push service's message: its data, key to value. */
    public static PushMessage get(com.urbanairship.push.PushMessage push) {
        return new PushMessage(push == null ? new HashMap<>() : new HashMap<>(push.data));
    }
}
