package app.accessibility;

import android.net.Uri;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

// R8-merged library code (an expression evaluator and a settings content-provider cache) that
// PushNotificationHandler implements; nothing in the app calls these roles.

/**
 * The settings content-provider cache: the provider's uri, the cached values by key (null until
 * first used), a flag set when the provider reports a change, and a token replaced on each reset.
 */
public final class j4_2 {
    public static final Uri a = Uri.parse("content://com.google.android.gsf.gservices");
    public static final AtomicBoolean d = new AtomicBoolean();
    public static HashMap<String, String> e;
    public static final HashMap<String, Boolean> f = new HashMap<>();
    public static final HashMap<String, Integer> g = new HashMap<>();
    public static final HashMap<String, Long> h = new HashMap<>();
    public static final HashMap<String, Float> i = new HashMap<>();
    public static Object j;
    public static String[] k = new String[0];

    private j4_2() {
    }
}
