package theme;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.material.color.MaterialColors;

/** Colors from the theme, and the icons of the site map's markers. */
public final class ThemeUtils {
    /** The hue of the default marker: red. */
    private static final float DEFAULT_MARKER_HUE = 0f;

    private ThemeUtils() {
    }

    /** The color the view's theme gives the attribute; throws when the theme lacks it. */
    public static int resolveColor(View view, int colorAttribute) {
        return MaterialColors.getColor(view, colorAttribute);
    }

    /** A marker pin in the given hue (0 to 360 degrees). */
    public static BitmapDescriptor markerIcon(float hue) {
        return new BitmapDescriptor(hue);
    }

    public static BitmapDescriptor defaultMarkerIcon() {
        return markerIcon(DEFAULT_MARKER_HUE);
    }
}
