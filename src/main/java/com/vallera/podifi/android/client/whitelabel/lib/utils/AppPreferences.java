package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.fasterxml.jackson.core.type.TypeReference;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.sdk.model.Beacon;
import com.vallera.podifi.android.sdk.model.Configuration;
import settings.SettingsStore;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed access to one private preferences file. Every key is one of the constants at the bottom,
 * so reads and writes always agree.
 */
public final class AppPreferences {

    public final Context context;

    public final SharedPreferences preferences;

    public final PermissionHelper permissionChecker;

    public AppPreferences(
            final Context context,
            final PermissionHelper permissionChecker) {
        preferences = context.getSharedPreferences("u1", Context.MODE_PRIVATE);
        this.context = context;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Records the last detail key. If null is passed, this has the effect of removing the entry
     * from preferences.
     *
     * @param fragmentTag The key to store.
     */
    public void setLastDetailKey(final String fragmentTag) {
        if (fragmentTag != null) {
            preferences.edit().putString(lastDetailKey, fragmentTag).apply();
        } else {
            preferences.edit().remove(lastDetailKey).apply();
        }
    }

    public void markWalletSynced() {
        // One editor, so the sync time and success flag are applied together.
        final SharedPreferences.Editor prefsEd = preferences.edit();
        prefsEd.putLong(walletSyncDate, new Date().getTime());
        prefsEd.putBoolean(walletSyncSuccess, true);
        prefsEd.apply();
    }

    /**
     * Returns null when nothing is stored or parsing fails. A parse failure is only logged.
     */
    public SettingsStore loadAppConfiguration() {
        final String serialized = preferences.getString(appConfiguration, null);
        if(serialized != null) {
            try {
                final HashMap<String, Object> map = JsonUtils.objectMapper
                        .readValue(serialized, new ConfigMapType());
                return new SettingsStore(context, Configuration.get(map));
            } catch (final Exception ex) {
                pl.a_2.a.d(ex, "Could not deserialize appconfiguration!");
            }
        }
        return null;
    }

    /**
     * @param beacon the beacon used when geofence has been triggered for this particular beacon
     * @return the minutes since last geofence dwell for the parameter beacon, or the stored value
     *         when it is not positive (-1 if nothing was stored)
     */
    public long minutesSinceFenceDwell(final Beacon beacon) {
        // One entry per site key, defaulting to -1 when never stored.
        final String key = fenceDwellPrefix + beacon.getSiteKey();
        final long lastTimeStamp = preferences.getLong(key, -1);
        if (lastTimeStamp > 0) {
            final long now = System.currentTimeMillis();

            final long difference = now - lastTimeStamp;
            // Integer division truncates. Example: a stamp 90,000 ms ago gives 90 s, which gives 1
            // minute.
            final long seconds=difference/1000;
            final long minutes=seconds/60;
            return minutes;
        }
        // Non-positive stored values are returned unchanged.
        return lastTimeStamp;
    }

    /**
     * Stores the last site shown on the map.
     *
     * @param site the site the was chosen for displaying on the map
     */
    public void setLastMapSite(final String site) {
        preferences.edit().putString(mapLastSite, site).apply();
    }

    public String getLastMapSite() {
        return preferences.getString(mapLastSite, null);
    }

    public boolean isMembershipCardNotFromOrientationChange() {
        return preferences.getBoolean(membershipCardNotFromOrientationChange, false);
    }

    public String getLastDetailKey() {
        return preferences
                .getString(lastDetailKey, null);
    }

    public int getUnreadWalletCountPushEnabled() {
        return preferences.getInt(unreadWalletCountPushEnabled, 0);
    }

    /**
     * Returns true if the save-to-pay feature is enabled in the resources.
     */
    public boolean isSaveToPayFeatureAllowed() {
        return context.getResources().getBoolean(R.bool.save_to_pay_feature_allowed);
    }

    public boolean isFacebookRegistration() {
        return preferences.getBoolean(facebookRegistration, false);
    }

    public boolean isGoogleRegistration() {
        return preferences.getBoolean(googleRegistration, false);
    }

    public boolean isAzureUser() {
        return preferences.getBoolean(azureUser, false);
    }

    /**
     * Any exception from the conversion yields 4.
     */
    public int getExternalLoginType() {
        final String loginType = preferences.getString(externalLoginType, null);
        int value;
        try {
            value = androidx.activity.result.d_2.G(loginType);
        } catch (final Exception ex) {
            value = 4;
        }
        return value;
    }

    public void setExternalLoginType(final int value) {
        // Stored as a string made by the converter that getExternalLoginType reverses.
        preferences.edit().putString(externalLoginType, androidx.activity.result.d_2.v(value)).apply();
    }

    public void setFacebookRegistration(final boolean value) {
        preferences.edit().putBoolean(facebookRegistration, value).apply();
    }

    public Location getLastKnownLocation() {
        // 0 is the default, so an unset coordinate reads as zero.
        final float locationLatitude = preferences.getFloat(lastKnownLocationLat, 0);
        final float locationLongitude = preferences.getFloat(lastKnownLocationLon, 0);
        // check if default values are set
        final BigDecimal latitude = BigDecimal.valueOf(locationLatitude);
        final BigDecimal longitude = BigDecimal.valueOf(locationLongitude);
        // A location is returned only if both coordinates are non-zero. A real fix on the equator
        // or prime meridian therefore reads as unset.
        if (latitude.compareTo(BigDecimal.ZERO) != 0 && longitude.compareTo(BigDecimal.ZERO) != 0) {
            // The provider name is just this class's simple name.
            final Location location = new Location(AppPreferences.class.getSimpleName());
            location.setLatitude(latitude.doubleValue());
            location.setLongitude(longitude.doubleValue());
            return location;
        }
        return null;
    }

    public void setFacebookUser(final boolean isFacebook) {
        preferences.edit().putBoolean(facebookUser, isFacebook).apply();
    }

    public void setGoogleUser(final boolean isGoogle) {
        preferences.edit().putBoolean(googleUser, isGoogle).apply();
    }

    /**
     * False if the notification permission is required but missing. On API 26 and later, it is
     * also false if notifications are off or any one channel is blocked.
     */
    public boolean areNotificationsEnabled() {
        if (PlatformUtils.needsNotificationPermission()
                && !permissionChecker.hasPermission("android.permission.POST_NOTIFICATIONS")) {
            return false;
        }
        if (PlatformUtils.sdkInt >= 26) {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!nm.areNotificationsEnabled()) {
                return false;
            }
            for (final NotificationChannel channel : nm.getNotificationChannels()) {
                // A single blocked channel is enough to report notifications as disabled.
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            return new d0.t_2(context).a();
        }
    }

    public void saveAppConfiguration(final SettingsStore configuration) {
        final Map<String, Object> map = configuration.configuration.asMap();
        // An empty configuration removes the stored entry, so loadAppConfiguration then returns
        // null.
        if (map.isEmpty()) {
            preferences.edit().remove(appConfiguration).apply();
        } else {
            try {
                final String serialized = JsonUtils.objectMapper.writeValueAsString(map);

                preferences.edit().putString(appConfiguration, serialized).apply();
            } catch (final Exception ex) {
                pl.a_2.a.d(ex, "Could not serialize appconfiguration!");
            }
        }
    }

    public void setUnreadWalletCountPushDisabled(final int disabled) {
        preferences.edit().putInt(unreadWalletCountPushDisabled, disabled).apply();
    }

    /**
     * @param count the last wallet count
     */
    public void setLastWalletCount(final int count) {
        preferences.edit().putInt(lastWalletCount, count).apply();
    }

    /**
     * @param image the last welcome image shown to the user
     */
    public void setLastWelcomeImageShown(final String image) {
        preferences.edit().putString(lastWelcomeImageShown, image).apply();
    }

    public void clearWalletSyncSuccess() {
        preferences.edit().putBoolean(walletSyncSuccess, false).apply();
    }

    public void clearFacebookToken() {
        preferences.edit().remove(facebookToken).apply();
    }

    public void clearFacebookRegistration() {
        preferences.edit().remove(facebookRegistration).apply();
    }

    public void clearGoogleRegistration() {
        preferences.edit().remove(googleRegistration).apply();
    }

    public String getEmail() {
        // Defaults to an empty string, not null like the other string getters.
        return preferences.getString(email, "");
    }

    public String getFacebookToken() {
        return preferences.getString(facebookToken, null);
    }

    /** Type reference for reading the stored configuration map. */
    private static final class ConfigMapType extends TypeReference<HashMap<String, Object>> {
    }

    public static final String mapLastLat = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".mapLastLat");

    public static final String mapLastLon = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".mapLastLon");

    public static final String mapLastSite = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".mapLastSite");

    public static final String appConfiguration = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".appConfiguration");

    public static final String lastDetailKey = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastDetailKey");

    public static final String lastWelcomeImageShown = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastWelcomeImageShown");

    public static final String hasShownBackgroundLocationPermissionsRationaleFirstTime = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".hasShownBackgroundLocationPermissionsRationaleFirstTime");

    public static final String totalWalletCount = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".totalWalletCount");

    public static final String lastWalletCount = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastWalletCount");

    public static final String unreadWalletCountPushEnabled = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".unreadWalletCountPushEnabled");

    public static final String unreadWalletCountPushDisabled = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".unreadWalletCountPushDisabled");

    public static final String lastChannelKey = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastChannelKey");

    public static final String lastKnownLocationLat = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastKnownLocationLat");

    public static final String lastKnownLocationLon = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastKnownLocationLon");

    public static final String fenceDwellPrefix = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".fenceDwellPrefix");

    public static final String facebookRegistration = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".facebookRegistration");

    public static final String facebookToken = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".facebookToken");

    public static final String facebookUser = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".facebookUser");

    public static final String azureUser = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".azureUser");

    public static final String googleRegistration = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".googleRegistration");

    public static final String googleUser = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".googleUser");

    public static final String email = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".email");

    public static final String lastVersionNotifiedUpdate = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".lastVersionNotifiedUpdate");

    public static final String externalLoginType = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".externalLoginType");

    public static final String walletSyncDate = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".walletSyncDate");
    public static final String walletSyncSuccess = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".walletSyncSuccess");

    public static final String membershipCardNotFromOrientationChange = androidx.fragment.app.a_2.h(AppPreferences
            .class, new StringBuilder(), ".membershipCardNotFromOrientationChange");
}
