/*
 * Keeps the app's persisted state in one private SharedPreferences file: login progress, external
 * sign-in flags, wallet, offer and message counters, the last map site and detail key, geofence
 * dwell timestamps and a serialized app configuration. Getters read with fixed defaults. Setters
 * and clear methods write through an editor whose apply() updates memory at once and the disk
 * later, and each group clear chains all its removals into one editor so they land together. The
 * configuration is written as JSON through JsonUtils.objectMapper and rebuilt into a SettingsStore
 * on load. Three methods read no preferences at all: notification availability (runtime permission
 * plus NotificationManager), a boolean resource, and the installed version code.
 */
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

import timber.log.Timber;

public final class AppPreferences {

    public final Context context;

    /**
     * Public, so other code can read or write any key directly using the public key constants
     * declared further down.
     */
    public final SharedPreferences preferences;

    /**
     * Only areNotificationsEnabled uses this, to check the POST_NOTIFICATIONS runtime permission.
     */
    public final PermissionHelper permissionChecker;

    public AppPreferences(
            final Context context,
            final PermissionHelper permissionChecker) {
        // Every instance opens the same private file by the name "u1", so a value written through
        // one instance is visible to all others in the app.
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

    /**
     * The wall-clock time in epoch milliseconds and the success flag go through one editor, so
     * they are applied together; clearWalletSyncSuccess later resets only the flag and keeps the
     * date.
     */
    public void markWalletSynced() {
        final SharedPreferences.Editor prefsEd = preferences.edit();
        prefsEd.putLong(walletSyncDate, new Date().getTime());
        prefsEd.putBoolean(walletSyncSuccess, true);
        prefsEd.apply();
    }

    /**
     * Returns null when nothing is stored (which includes after an empty configuration was saved)
     * or when parsing or building fails; failures are only logged, so callers must handle null.
     */
    public SettingsStore loadAppConfiguration() {
        final String serialized = preferences.getString(appConfiguration, null);
        if(serialized != null) {
            try {
                final HashMap<String, Object> map = JsonUtils.objectMapper
                        .readValue(serialized, new ConfigMapType());
                return new SettingsStore(context, Configuration.get(map));
            } catch (final Exception ex) {
                Timber.e(ex, "Could not deserialize appconfiguration!");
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
        // Each site has its own entry: the site key is appended to the prefix with no separator.
        final String key = fenceDwellPrefix + beacon.getSiteKey();
        final long lastTimeStamp = preferences.getLong(key, -1);
        // Example: stored 1,000,000 ms and now 1,150,000 ms gives 150,000 ms, 150 s, then 2
        // minutes, because each integer division truncates.
        if (lastTimeStamp > 0) {
            final long now = System.currentTimeMillis();

            final long difference = now - lastTimeStamp;
            final long seconds=difference/1000;
            final long minutes=seconds/60;
            return minutes;
        }
        // A value that is not positive is returned unchanged: -1 when the key is missing, or 0 if
        // zero was stored.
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
     * The type is stored as a name through ExternalLoginTypes.nameOf and mapped back with
     * fromName; any exception from that lookup makes the result 4.
     */
    public int getExternalLoginType() {
        final String loginType = preferences.getString(externalLoginType, null);
        int value;
        try {
            value = ExternalLoginTypes.fromName(loginType);
        } catch (final Exception ex) {
            value = 4;
        }
        return value;
    }

    public void setExternalLoginType(final int value) {
        preferences.edit().putString(externalLoginType, ExternalLoginTypes.nameOf(value)).apply();
    }

    public void setFacebookRegistration(final boolean value) {
        preferences.edit().putBoolean(facebookRegistration, value).apply();
    }

    public Location getLastKnownLocation() {
        // Coordinates are kept as floats, so about seven significant digits survive; 0 is the
        // default for a missing key.
        final float locationLatitude = preferences.getFloat(lastKnownLocationLat, 0);
        final float locationLongitude = preferences.getFloat(lastKnownLocationLon, 0);
        // check if default values are set
        final BigDecimal latitude = BigDecimal.valueOf(locationLatitude);
        final BigDecimal longitude = BigDecimal.valueOf(locationLongitude);
        // Both coordinates must be non-zero, so a stored point with latitude or longitude exactly
        // 0 also comes back as null; compareTo ignores scale, so 0.0 counts as zero.
        if (latitude.compareTo(BigDecimal.ZERO) != 0 && longitude.compareTo(BigDecimal.ZERO) != 0) {
            // The provider name is just this class's simple name; only latitude and longitude are
            // set on the result.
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
     * The runtime permission is checked first, and only on platforms where PlatformUtils says it
     * is needed; without it the answer is false whatever the system settings say.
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
            // A single channel with importance NONE makes the whole answer false; with no channels
            // at all the app-level switch alone decides.
            for (final NotificationChannel channel : nm.getNotificationChannels()) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            // Below API 26 there are no channels, so only the app-wide setting from
            // NotificationManagerCompat is consulted.
            return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * An empty configuration removes the stored entry instead of writing "{}", so
     * loadAppConfiguration then returns null.
     */
    public void saveAppConfiguration(final SettingsStore configuration) {
        final Map<String, Object> map = configuration.configuration.asMap();
        if (map.isEmpty()) {
            preferences.edit().remove(appConfiguration).apply();
        } else {
            try {
                final String serialized = JsonUtils.objectMapper.writeValueAsString(map);

                preferences.edit().putString(appConfiguration, serialized).apply();
            } catch (final Exception ex) {
                // On a serialization failure nothing is written, so whatever configuration was
                // stored before stays in place.
                Timber.e(ex, "Could not serialize appconfiguration!");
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
        // Reads the same key as getUserName; the two differ only in the default, "" here and null
        // there.
        return preferences.getString(email, "");
    }

    public String getFacebookToken() {
        return preferences.getString(facebookToken, null);
    }

    /** The login step reached; 4 once a login has completed. */
    public int loginStatus() {
        // 0 is the default when the key was never written or was removed by logout or
        // clearConsumerData.
        return preferences.getInt(loginStatus, 0);
    }

    public void setLoginStatus(final int status) {
        preferences.edit().putInt(loginStatus, status).apply();
    }

    public boolean isGoogleSignedIn() {
        return preferences.getBoolean(googleUser, false);
    }

    public boolean isFacebookLoggedIn() {
        return preferences.getBoolean(facebookUser, false);
    }

    /** Forgets the Facebook login: token, user and registration flags. */
    public void clearFacebookSession() {
        // All three removals share one editor, so they are applied together.
        preferences.edit().remove(facebookToken).remove(facebookUser).remove(facebookRegistration).apply();
    }

    /** The e-mail address or user name a password reset was last asked for (the set-password screen logs in with it). */
    public String getUserName() {
        return preferences.getString(email, null);
    }

    public void setLastLoginName(final String name) {
        preferences.edit().putString(lastLoginName, name).apply();
    }

    public void setLastLoginToken(final String token) {
        preferences.edit().putString(lastLoginToken, token).apply();
    }

    public void setLoginCompleted(final boolean completed) {
        preferences.edit().putBoolean(loginCompleted, completed).apply();
    }

    public void setProfileCompleted(final boolean completed) {
        preferences.edit().putBoolean(profileCompleted, completed).apply();
    }

    public void setFacebookToken(final String token) {
        preferences.edit().putString(facebookToken, token).apply();
    }

    /** A login has completed and not been undone. */
    public boolean isLoggedIn() {
        return preferences.getBoolean(loginCompleted, false);
    }

    /** Forgets the completed login (status, token and external login flag). */
    public void logout() {
        // Only these four keys go; email, lastLoginName and the other sign-in flags stay until
        // clearConsumerData runs.
        preferences.edit().remove(loginCompleted).remove(loginStatus).remove(lastLoginToken).remove(googleUser).apply();
    }

    public int getUnreadWalletCount() {
        return preferences.getInt(KEY_UNREAD_WALLET, 0);
    }

    public void setUnreadMessageCount(final int count) {
        preferences.edit().putInt(unreadMessageCount, count).apply();
    }

    public void setUnreadOfferCount(final int count) {
        preferences.edit().putInt(unreadOfferCount, count).apply();
    }

    /** Forgets the signed-in consumer's details. */
    public void clearConsumerData() {
        // loginCompleted is not among these keys, so isLoggedIn keeps its value after this call;
        // logout removes it.
        preferences.edit().remove(email).remove(lastLoginName).remove(lastLoginToken).remove(externalLoginType)
                .remove(facebookUser).remove(googleUser).remove(azureUser).remove(loginStatus).apply();
    }

    /** Forgets the wallet's sync state and counts. */
    public void clearWalletData() {
        // Covers the sync date and flag, all wallet counts, the unread count under
        // KEY_UNREAD_WALLET and both push counters in one editor.
        preferences.edit().remove(walletSyncDate).remove(walletSyncSuccess).remove(totalWalletCount)
                .remove(lastWalletCount).remove(walletCount).remove(KEY_UNREAD_WALLET)
                .remove(unreadWalletCountPushEnabled).remove(unreadWalletCountPushDisabled).apply();
    }

    public void clearOfferData() {
        preferences.edit().remove(unreadOfferCount).remove(unreadMessageCount).apply();
    }

    /** The installed version code, sent with hero payload requests. */
    public int getClientVersion() {
        // Any failure of the package lookup yields 0 instead of an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Every key is the fully qualified class name plus a suffix, so moving or renaming this class
     * changes every key and previously stored values are no longer found.
     */
    public static final String loginStatus = AppPreferences.class.getName() + ".loginStatus";

    public static final String lastLoginName = AppPreferences.class.getName() + ".lastLoginName";

    public static final String lastLoginToken = AppPreferences.class.getName() + ".lastLoginToken";

    public static final String loginCompleted = AppPreferences.class.getName() + ".loginCompleted";

    public static final String profileCompleted = AppPreferences.class.getName() + ".profileCompleted";

    public static final String unreadMessageCount = AppPreferences.class.getName() + ".unreadMessageCount";

    public static final String unreadOfferCount = AppPreferences.class.getName() + ".unreadOfferCount";

    public static final String walletCount = AppPreferences.class.getName() + ".walletCount";

    public static final String KEY_UNREAD_WALLET = AppPreferences.class.getName() + ".unreadWallet";

    public static final String KEY_SESSION_ACTIVE = AppPreferences.class.getName() + ".sessionActive";

    public static final String KEY_MEMBERSHIP_CARD_OPENED = AppPreferences.class.getName() + ".membershipCardOpened";

    /**
     * Subclassing TypeReference keeps the full generic type at run time, so Jackson builds a
     * HashMap of String to Object instead of an untyped map.
     */
    private static final class ConfigMapType extends TypeReference<HashMap<String, Object>> {
    }

    public static final String mapLastLat = AppPreferences.class.getName() + ".mapLastLat";

    public static final String mapLastLon = AppPreferences.class.getName() + ".mapLastLon";

    public static final String mapLastSite = AppPreferences.class.getName() + ".mapLastSite";

    public static final String appConfiguration = AppPreferences.class.getName() + ".appConfiguration";

    public static final String lastDetailKey = AppPreferences.class.getName() + ".lastDetailKey";

    public static final String lastWelcomeImageShown = AppPreferences.class.getName() + ".lastWelcomeImageShown";

    public static final String hasShownBackgroundLocationPermissionsRationaleFirstTime = AppPreferences.class.getName() + ".hasShownBackgroundLocationPermissionsRationaleFirstTime";

    public static final String totalWalletCount = AppPreferences.class.getName() + ".totalWalletCount";

    public static final String lastWalletCount = AppPreferences.class.getName() + ".lastWalletCount";

    public static final String unreadWalletCountPushEnabled = AppPreferences.class.getName() + ".unreadWalletCountPushEnabled";

    public static final String unreadWalletCountPushDisabled = AppPreferences.class.getName() + ".unreadWalletCountPushDisabled";

    public static final String lastChannelKey = AppPreferences.class.getName() + ".lastChannelKey";

    public static final String lastKnownLocationLat = AppPreferences.class.getName() + ".lastKnownLocationLat";

    public static final String lastKnownLocationLon = AppPreferences.class.getName() + ".lastKnownLocationLon";

    /**
     * Used as a prefix, not a full key: minutesSinceFenceDwell appends a beacon's site key to it.
     */
    public static final String fenceDwellPrefix = AppPreferences.class.getName() + ".fenceDwellPrefix";

    public static final String facebookRegistration = AppPreferences.class.getName() + ".facebookRegistration";

    public static final String facebookToken = AppPreferences.class.getName() + ".facebookToken";

    public static final String facebookUser = AppPreferences.class.getName() + ".facebookUser";

    public static final String azureUser = AppPreferences.class.getName() + ".azureUser";

    public static final String googleRegistration = AppPreferences.class.getName() + ".googleRegistration";

    public static final String googleUser = AppPreferences.class.getName() + ".googleUser";

    public static final String email = AppPreferences.class.getName() + ".email";

    public static final String lastVersionNotifiedUpdate = AppPreferences.class.getName() + ".lastVersionNotifiedUpdate";

    public static final String externalLoginType = AppPreferences.class.getName() + ".externalLoginType";

    public static final String walletSyncDate = AppPreferences.class.getName() + ".walletSyncDate";
    public static final String walletSyncSuccess = AppPreferences.class.getName() + ".walletSyncSuccess";

    public static final String membershipCardNotFromOrientationChange = AppPreferences.class.getName() + ".membershipCardNotFromOrientationChange";
}
