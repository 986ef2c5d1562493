// Stand-in for the Urban Airship (Airship) SDK UAirship, under the short names the code uses:
// k(app, options, callback) takes off, j() is the shared instance, o its privacy manager, f_3
// its push manager and g its channel. Airship's push service is not served and cannot be reached
// here: this keeps the settings on the device and shows the messages handed to
// PushManager.deliverPush through the app's notification provider. See README "Stand-ins".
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
    public final PrivacyManager o;
    public final PushManager f_3;
    public final AirshipChannel g;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
        PreferenceDataStore store = new PreferenceDataStore(application);
        this.o = new PrivacyManager();
        this.f_3 = new PushManager(application, store, o);
        this.g = new AirshipChannel(store);
    }

    /** Takes off once per process; later calls keep the first instance. */
    public static void k(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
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
    public static synchronized UAirship j() {
        if (shared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return shared;
    }
}
