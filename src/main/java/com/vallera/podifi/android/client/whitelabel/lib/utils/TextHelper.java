package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;

/**
 * String helpers under the name the dialog code uses; see {@link StringUtils}.
 */
public final class TextHelper extends StringUtils {
    private TextHelper() {
    }

    public static String getString(Context context, int resourceId) {
        return StringUtils.getString(context, resourceId);
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }
}
