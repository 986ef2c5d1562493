package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * The configured margin (in dp) kept free on each side of the hero tiles, in pixels.
 */
public final class SafeAreaInsets {
    public final boolean hasInset;
    public final float inset;

    public SafeAreaInsets(Context context, Number safeAreaDp) {
        float dp = safeAreaDp == null ? 0f : safeAreaDp.floatValue();
        this.hasInset = dp > 0f;
        this.inset = hasInset
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics())
                : 0f;
    }
}
