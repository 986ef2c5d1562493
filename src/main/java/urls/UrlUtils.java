package urls;

import android.net.Uri;

/**
 * Image URL helpers of the feed, the menu and the stamp cards. The image server scales an image
 * by the query parameter "scale" (see {@link bc.UrlUtils}) and authorises it by "token".
 */
public final class UrlUtils {
    public static final String TOKEN_PARAMETER = "token";

    private UrlUtils() {
    }

    /** See {@link bc.UrlUtils#normalize}. */
    public static String normalize(String url) {
        return bc.UrlUtils.normalize(url);
    }

    public static String resolveUrl(String url) {
        return bc.UrlUtils.normalize(url);
    }

    /** The image as stored: without a scale parameter. */
    public static String originalImageUrl(String url) {
        return withoutParameter(normalize(url), bc.UrlUtils.SCALE_PARAMETER);
    }

    /** The image scaled by the factor, e.g. 0.25 for a quarter of its width. */
    public static String scaledImageUrl(String url, double factor) {
        String original = originalImageUrl(url);
        if (original == null || original.isEmpty()) {
            return original;
        }
        return original + (original.indexOf('?') < 0 ? '?' : '&') + bc.UrlUtils.SCALE_PARAMETER + "=" + factor;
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
