/*
 * Static checks of the running Android version, read from Build.VERSION.SDK_INT, plus a delegate
 * to AppUtils for the transition check. The private constructor keeps the class from being
 * instantiated.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.os.Build;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

/**
 * Platform version checks and access to the application instance.
 */
public final class PlatformUtils {
    /**
     * Captured once when the class loads; the platform version cannot change while the process
     * runs.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private PlatformUtils() {
    }

    public static Context appContext(Context context) {
        // The application context lives as long as the process, so holding it keeps no activity
        // alive.
        return context.getApplicationContext();
    }

    public static boolean supportsTransitions() {
        return AppUtils.supportsTransitions();
    }

    /** Posting notifications needs a runtime permission from Android 13. */
    public static boolean needsNotificationPermission() {
        return isAtLeastTiramisu();
    }

    public static boolean isAtLeastTiramisu() {
        // API level 33 is Android 13; it is compared as a literal instead of a named version code.
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
