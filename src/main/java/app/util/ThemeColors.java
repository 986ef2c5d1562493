package app.util;

import android.view.View;

import com.google.android.material.color.MaterialColors;

/**
 * Theme colour helpers, handing on to Material's MaterialColors.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /** The colour of the theme attribute, resolved against the view's context. */
    public static int getThemeColor(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    /** overlay at overlayAlpha drawn over background, as one opaque colour. */
    public static int layerColors(int background, int overlay, float overlayAlpha) {
        return MaterialColors.layer(background, overlay, overlayAlpha);
    }
}
