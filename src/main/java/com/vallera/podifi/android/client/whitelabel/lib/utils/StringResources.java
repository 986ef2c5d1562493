package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;

/**
 * String helpers under the name some screens use; see {@link StringUtils}.
 */
public final class StringResources extends StringUtils {
    private StringResources() {
    }

    public static String getString(Context context, int resourceId) {
        return StringUtils.getString(context, resourceId);
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return StringUtils.isNullOrEmpty(text);
    }

    public static boolean isGifUrl(String url) {
        return StringUtils.isGifUrl(url);
    }

    /** A web address with a scheme: "example.com" gives "https://example.com". */
    public static String toWebUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.contains("://") || trimmed.startsWith("mailto:") || trimmed.startsWith("tel:")) {
            return trimmed;
        }
        return "https://" + trimmed;
    }
}
