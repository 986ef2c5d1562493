package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * The app's preferences under the name the notification card uses; {@link AppPreferences} is the
 * class.
 */
public abstract class Preferences {
}
