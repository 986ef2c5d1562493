package app.measurement;

import android.net.Uri;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/**
 * The settings content-provider cache: the provider's uri, the cached values by key (null until
 * first used), a flag set when the provider reports a change, and a token replaced on each reset.
 */
public final class GservicesCache {
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");
    public static final AtomicBoolean invalidateCache = new AtomicBoolean();
    public static HashMap<String, String> cache;
    public static final HashMap<String, Boolean> booleanCache = new HashMap<>();
    public static final HashMap<String, Integer> intCache = new HashMap<>();
    public static final HashMap<String, Long> longCache = new HashMap<>();
    public static final HashMap<String, Float> floatCache = new HashMap<>();
    public static Object versionToken;
    public static String[] preloadedPrefixes = new String[0];

    private GservicesCache() {
    }
}
