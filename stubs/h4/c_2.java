// Stand-in for a Dynatrace-style mobile monitoring agent's utilities, under the short names the
// code uses: n(tag, message) logs, j(text, max) cuts a text to a length, k(text) URL-encodes it.
// See README "Stand-ins".
package h4;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class c_2 {
    private c_2() {
    }

    public static void n(String tag, String message) {
        Log.w(tag, message);
    }

    public static String j(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public static String k(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
