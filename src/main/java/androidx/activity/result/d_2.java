package androidx.activity.result;

/**
 * Fixed names the app passes around: argument keys of the web view screen (d), list dialog types
 * (x, names of selection.DialogType) and external login types (v, reversed by G).
 */
public final class d_2 {
    private static final String[] LOGIN_TYPES = {"FACEBOOK", "GOOGLE", "AZURE", "NONE"};

    private d_2() {
    }

    /**
     * Web view argument keys: 1 title, 2 url, 4 sso, 5 expect navigation events, 6 display
     * attributes.
     */
    public static String d(int key) {
        switch (key) {
            case 1: return "webview.title";
            case 2: return "webview.url";
            case 4: return "webview.sso";
            case 5: return "webview.expectNavigationEvents";
            case 6: return "webview.displayAttributes";
            default: throw new IllegalArgumentException("No web view argument " + key);
        }
    }

    /** List dialog types: 1 TEXT, 2 SELECT. */
    public static String x(int type) {
        switch (type) {
            case 1: return "TEXT";
            case 2: return "SELECT";
            default: throw new IllegalArgumentException("No dialog type " + type);
        }
    }

    /** External login types 1 to 4: FACEBOOK, GOOGLE, AZURE, NONE. */
    public static String v(int loginType) {
        if (loginType < 1 || loginType > LOGIN_TYPES.length) {
            throw new IllegalArgumentException("No login type " + loginType);
        }
        return LOGIN_TYPES[loginType - 1];
    }

    /** The number of a login type name made by {@link #v}; any other name throws. */
    public static int G(String name) {
        for (int i = 0; i < LOGIN_TYPES.length; i++) {
            if (LOGIN_TYPES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No login type " + name);
    }
}
