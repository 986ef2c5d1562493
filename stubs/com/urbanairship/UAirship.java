// Stand-in for the Urban Airship (Airship) SDK UAirship: takeOff(app, options, callback) takes
// off, shared() is the shared instance, with its privacy manager, push manager and channel.
// Airship's push service is not served and cannot be reached here: this keeps the settings on
// the device and shows the messages handed to PushManager.deliverPush through the app's
// notification provider. See README "Stand-ins".
package com.urbanairship;

import android.app.Application;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public final class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;

    public final Application application;
    public final AirshipConfigOptions options;
    private final PrivacyManager privacyManager;
    private final PushManager pushManager;
    private final AirshipChannel channel;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
        PreferenceDataStore store = new PreferenceDataStore(application);
        this.privacyManager = new PrivacyManager();
        this.pushManager = new PushManager(application, store, privacyManager);
        this.channel = new AirshipChannel(store);
    }

    /** Takes off once per process; later calls keep the first instance. */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            if (shared == null) {
                shared = new UAirship(application, options);
            }
            airship = shared;
        }
        if (callback != null) {
            callback.onAirshipReady(airship);
        }
    }

    /** The shared instance; Airship must have taken off. */
    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return shared;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
