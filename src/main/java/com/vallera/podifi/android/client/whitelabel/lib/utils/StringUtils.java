package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

import java.util.Locale;

/**
 * Text helpers: app texts (with the server's text overrides), emptiness checks, e-mail check and
 * URL kinds.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The text of a string resource. Once the configuration is loaded, a text the server
     * overrides (see ThemeHolder.getString) replaces the bundled one.
     */
    public static String getString(Context context, int resourceId) {
        if (context == null) {
            return "";
        }
        WhiteLabelApplication app = AppUtils.getApplication(context);
        if (app != null) {
            try {
                if (app.appCache.hasConfiguration()) {
                    return app.appCache.getConfiguration().getThemeHolder().getString(resourceId);
                }
            } catch (RuntimeException e) {
                // not initialised yet: the bundled text is used
            }
        }
        return context.getString(resourceId);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(EditText editText) {
        return editText == null || isEmpty(editText.getText());
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** An input field with nothing but white space in it. */
    public static boolean isEmptyInput(EditText editText) {
        return editText == null || isBlank(editText.getText());
    }

    public static boolean isEmail(CharSequence text) {
        return !isBlank(text) && Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches();
    }

    /** The path of a URL in lower case, without query or fragment. */
    private static String urlPath(String url) {
        String path = url.toLowerCase(Locale.ROOT);
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path;
    }

    public static boolean isGifUrl(String url) {
        return url != null && urlPath(url).endsWith(".gif");
    }

    public static boolean isSvg(String url) {
        return url != null && urlPath(url).endsWith(".svg");
    }

    /** True for URLs of picture files; anything else (e.g. a web page) is shown in a web view. */
    public static boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = urlPath(url);
        for (String ext : new String[]{".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp", ".svg"}) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Animated GIFs outlive a screen and are loaded with the application context. */
    public static boolean needsApplicationContext(String url) {
        return isGifUrl(url);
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

    /** The numeric part of a version, e.g. "4.2.1-beta (77)" gives "4.2.1". */
    public static String formatVersion(String version) {
        if (version == null) {
            return "";
        }
        String trimmed = version.trim().replaceAll("^([0-9]+(\\.[0-9]+)*).*$", "$1");
        return trimmed;
    }
}
