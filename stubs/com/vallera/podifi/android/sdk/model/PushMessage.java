// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a push message handed to the SDK.
package com.vallera.podifi.android.sdk.model;

public class PushMessage {
    private final Object push;

    private PushMessage(Object push) {
        this.push = push;
    }

    /** Wraps the push service's message. */
    public static PushMessage get(Object push) {
        return new PushMessage(push);
    }
}
