// Stand-in for the Urban Airship SDK's preference store: Airship's settings kept on the device.
// See UAirship and README "Stand-ins".
package com.urbanairship;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceDataStore {
    private final SharedPreferences preferences;

    public PreferenceDataStore(Context context) {
        preferences = context.getSharedPreferences("com.urbanairship.preferences", Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
