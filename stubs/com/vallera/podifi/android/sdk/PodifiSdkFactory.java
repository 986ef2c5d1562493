// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): creates the client.
package com.vallera.podifi.android.sdk;

import android.content.Context;

import com.vallera.podifi.android.sdk.message.MessageListener;

public final class PodifiSdkFactory {
    private PodifiSdkFactory() {
    }

    /**
     * Creates the client, which then syncs with the server once by itself: the SyncWithServerMessage
     * (configuration and, with a consumer logged in, wallet) reaches the app-wide listener.
     *
     * @param messageListener receives every message the client delivers, after the caller's listener
     * @param statusCallback  the app's status callback; the stand-in reports no status
     */
    public static PodifiSdk get(Context context, PodifiSdkConfiguration configuration,
            MessageListener<Object> messageListener, Object statusCallback) {
        PodifiSdk sdk = new PodifiSdk(context, configuration, messageListener);
        sdk.syncWithServer(null);
        return sdk;
    }
}
