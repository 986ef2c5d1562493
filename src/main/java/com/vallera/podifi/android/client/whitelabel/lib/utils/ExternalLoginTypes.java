package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * The external login types 1 to 4 (FACEBOOK, GOOGLE, AZURE, NONE), which the preferences store by
 * their names.
 */
public final class ExternalLoginTypes {
    private static final String[] LOGIN_TYPES = {"FACEBOOK", "GOOGLE", "AZURE", "NONE"};

    private ExternalLoginTypes() {
    }

    /** The name of login type 1 to 4. */
    public static String nameOf(int loginType) {
        if (loginType < 1 || loginType > LOGIN_TYPES.length) {
            throw new IllegalArgumentException("No login type " + loginType);
        }
        return LOGIN_TYPES[loginType - 1];
    }

    /** The number of a login type name made by {@link #nameOf}; any other name throws. */
    public static int fromName(String name) {
        for (int i = 0; i < LOGIN_TYPES.length; i++) {
            if (LOGIN_TYPES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No login type " + name);
    }
}
