package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Bundle;

/**
 * Screen arguments that are never null.
 */
public final class ArgumentUtils {
    private ArgumentUtils() {
    }

    /** The arguments, or an empty bundle when there are none. */
    public static Bundle nonNull(Bundle arguments) {
        return arguments == null ? new Bundle() : arguments;
    }
}
