/*
 * Reads a numeric resource as a float, whatever form it was declared in, and falls back to the
 * caller's default for other types or a missing id.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Numbers kept in resources.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** A float dimension resource (with or without a unit); the default when it is missing. */
    public static float getFloat(Context context, int resourceId, float defaultValue) {
        try {
            TypedValue value = new TypedValue();
            // Passing true resolves references, so a resource that points at another resource
            // yields the final value.
            context.getResources().getValue(resourceId, value, true);
            if (value.type == TypedValue.TYPE_FLOAT) {
                return value.getFloat();
            }
            if (value.type == TypedValue.TYPE_DIMENSION) {
                // Gives the dimension's number without any unit conversion: 12dp gives 12.0, not a
                // pixel size.
                return TypedValue.complexToFloat(value.data);
            }
            if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
                // The range covers every int-typed value, booleans and colors included; each comes
                // back as its raw data, so 4 gives 4.0.
                return value.data;
            }
            return defaultValue;
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }
}
