package ripple;

import android.content.res.ColorStateList;

import com.google.android.material.ripple.RippleUtils;

/**
 * Ripple colours, handing on to Material's RippleUtils.
 */
public final class RippleColors {
    private RippleColors() {
    }

    /** The colours for a ripple drawable: never null, transparent when none are given. */
    public static ColorStateList toRippleColor(ColorStateList rippleColor) {
        return RippleUtils.sanitizeRippleDrawableColor(rippleColor);
    }
}
