package urls;

import android.net.Uri;

/**
 * Image and link URL helpers. Hero images are asked for at the width they are shown: a full-span
 * tile takes the image as stored, a half-span tile asks the image server for half its width with
 * the query parameter {@code scale=0.5}. The feed, the menu and the stamp cards scale their images
 * by "scale" as well; the image server authorises an image by "token".
 */
public final class UrlUtils {
    /** Query parameter with which the image server scales an image, e.g. 0.5 for half width. */
    public static final String SCALE_PARAMETER = "scale";

    public static final String TOKEN_PARAMETER = "token";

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

    /** See {@link #normalize}. */
    public static String resolveUrl(String url) {
        return normalize(url);
    }

    /** Escapes what a URL may not hold, keeping its separators, e.g. "a b.png" gives "a%20b.png". */
    public static String encode(String url) {
        return url == null ? null : Uri.encode(url, ":/?&=#%@+,;");
    }

    /** The image as stored: without a scale parameter. */
    public static String originalImageUrl(String url) {
        return withoutParameter(normalize(url), SCALE_PARAMETER);
    }

    /** The image scaled by the factor, e.g. 0.25 for a quarter of its width. */
    public static String scaledImageUrl(String url, double factor) {
        String original = originalImageUrl(url);
        if (original == null || original.isEmpty()) {
            return original;
        }
        return original + (original.indexOf('?') < 0 ? '?' : '&') + SCALE_PARAMETER + "=" + factor;
    }

    /**
     * The image without its token and scale, ending in a query so that further parameters can be
     * added with "&".
     */
    public static String baseImageUrl(String url) {
        String base = withoutParameter(originalImageUrl(url), TOKEN_PARAMETER);
        if (base == null || base.isEmpty()) {
            return base;
        }
        return base.indexOf('?') < 0 ? base + "?" : base;
    }

    /** Adds one query parameter, after "?" or after the query already there; null stays null. */
    static String withParameter(String url, String name, String value) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + name + "=" + value;
    }

    static String withoutParameter(String url, String name) {
        if (url == null || url.indexOf('?') < 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build().toString();
    }
}
