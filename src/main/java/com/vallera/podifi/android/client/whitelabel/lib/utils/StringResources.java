package com.vallera.podifi.android.client.whitelabel.lib.utils;

/**
 * String helpers under the name some screens use: {@link StringUtils}'s, inherited, plus toWebUrl.
 */
public final class StringResources extends StringUtils {
    private StringResources() {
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
