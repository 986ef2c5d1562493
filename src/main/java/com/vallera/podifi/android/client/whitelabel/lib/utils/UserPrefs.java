package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.SharedPreferences;

/**
 * The app's preferences under the name the login and permission code uses, with the keys it
 * reads directly; {@link AppPreferences} is the class.
 */
public abstract class UserPrefs extends Preferences {
    /** The preferences file. */
    public SharedPreferences preferences;

    public static final String FACEBOOK_TOKEN_KEY = AppPreferences.class.getName() + ".facebookToken";
    public static final String LAST_WELCOME_IMAGE_SHOWN_KEY = AppPreferences.class.getName() + ".lastWelcomeImageShown";
    public static final String hasShownBackgroundLocationPermissionsRationaleFirstTime =
            AppPreferences.class.getName() + ".hasShownBackgroundLocationPermissionsRationaleFirstTime";
}
