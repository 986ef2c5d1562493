package app.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/** Applies the theme overlay a view's attributes ask for, through Material's {@link MaterialThemeOverlay}. */
public final class ThemeOverlayWrapper {
    private ThemeOverlayWrapper() {
    }

    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        return MaterialThemeOverlay.wrap(context, set, defStyleAttr, defStyleRes);
    }
}
