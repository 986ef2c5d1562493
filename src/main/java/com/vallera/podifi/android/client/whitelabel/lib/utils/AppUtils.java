package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

/**
 * Application-wide helpers: the application instance, its version, and what the platform supports.
 */
public final class AppUtils {
    /** Set when the application creates its PermissionHelper; used by the helpers without a context. */
    static WhiteLabelApplication application;

    private AppUtils() {
    }

    /** The application a context belongs to, or null for a null context. */
    public static WhiteLabelApplication getApplication(Context context) {
        if (context == null) {
            return application;
        }
        Context app = context.getApplicationContext();
        return app instanceof WhiteLabelApplication ? (WhiteLabelApplication) app : application;
    }

    /** The installed version name, e.g. "4.2.1"; "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the installed version is at least the required one. Versions compare part by part,
     * e.g. 4.10 is newer than 4.9; a missing requirement is always met.
     */
    public static boolean isVersionSupported(int[] required, Context context) {
        if (required == null || required.length == 0) {
            return true;
        }
        int[] installed = parseVersion(getAppVersion(context));
        for (int i = 0; i < required.length; i++) {
            int part = i < installed.length ? installed[i] : 0;
            if (part != required[i]) {
                return part > required[i];
            }
        }
        return true;
    }

    /** "4.2.1-beta" gives {4, 2, 1}; parts that are not numbers count as 0. */
    static int[] parseVersion(String version) {
        if (version == null || version.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = version.trim().split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
            result[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return result;
    }

    public static boolean supportsTransitions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsSharedTransitions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsMutablePendingIntent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** True on devices with a hardware keyboard, where the soft keyboard is not opened. */
    public static boolean isKeyboardDisabled() {
        return Resources.getSystem().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    /** True on screens at least 600dp wide at their narrowest. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Saving an image to share needs the storage permission before Android 10. */
    public static boolean needsImagePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean hasImagePermission() {
        return application != null && ContextCompat.checkSelfPermission(application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
