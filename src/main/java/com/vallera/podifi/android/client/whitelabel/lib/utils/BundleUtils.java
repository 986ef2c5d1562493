package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Bundle;

/**
 * Screen arguments that are never null: the "or empty" forms give an empty bundle for null, the
 * "require" forms throw.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    public static Bundle orEmpty(Bundle arguments) {
        return arguments == null ? new Bundle() : arguments;
    }

    /** The arguments; a screen opened without them is a programming error. */
    public static Bundle requireNonNull(Bundle arguments) {
        if (arguments == null) {
            throw new IllegalStateException("Screen arguments are missing");
        }
        return arguments;
    }
}
