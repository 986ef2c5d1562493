package bc;

import android.net.Uri;

/**
 * Image and link URL helpers. Hero images are asked for at the width they are shown: a full-span
 * tile takes the image as stored, a half-span tile asks the image server for half its width with
 * the query parameter {@code scale=0.5}.
 */
public final class UrlUtils {
    /** Query parameter with which the image server scales an image, e.g. 0.5 for half width. */
    public static final String SCALE_PARAMETER = "scale";

    private UrlUtils() {
    }

    public static String toFullSpanImageUrl(String url) {
        return normalize(url);
    }

    public static String toHalfSpanImageUrl(String url) {
        return withParameter(normalize(url), SCALE_PARAMETER, "0.5");
    }

    /**
     * Trims the URL and gives a scheme-relative one ("//host/path") the https scheme; null stays
     * null.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }

    /** Escapes what a URL may not hold, keeping its separators, e.g. "a b.png" gives "a%20b.png". */
    public static String encode(String url) {
        return url == null ? null : Uri.encode(url, ":/?&=#%@+,;");
    }

    /** Adds one query parameter, after "?" or after the query already there; null stays null. */
    static String withParameter(String url, String name, String value) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + name + "=" + value;
    }
}
