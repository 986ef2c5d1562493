package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

/** Colors read from styled attributes, through Material's {@link MaterialResources}. */
public final class ResourceColors {
    private ResourceColors() {
    }

    /** The color state list at index: a color resource, a theme color or a plain color. */
    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        return MaterialResources.getColorStateList(context, attributes, index);
    }
}
