// Stand-in for the Dynatrace mobile agent's utilities: logWarning(tag, message) logs, truncate(text,
// max) cuts a text to a length, urlEncode(text) URL-encodes it. See README "Stand-ins".
package com.dynatrace.android.agent.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Utility {
    private Utility() {
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static String truncate(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
