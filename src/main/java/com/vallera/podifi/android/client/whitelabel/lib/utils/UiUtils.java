package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * UI helpers under the name the notification card uses; see {@link UiHelper}.
 */
public final class UiUtils {
    private UiUtils() {
    }
}
