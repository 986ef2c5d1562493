package drawables;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/** Drawable helpers, handing on to AndroidX's {@link DrawableCompat}. */
public final class DrawableHelper {
    private DrawableHelper() {
    }

    /** Tinting a drawable. */
    public static final class Tint {
        private Tint() {
        }

        public static void setTint(Drawable drawable, int color) {
            DrawableCompat.setTint(drawable, color);
        }

        public static void setTintList(Drawable drawable, ColorStateList tint) {
            DrawableCompat.setTintList(drawable, tint);
        }

        public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
            DrawableCompat.setTintMode(drawable, mode);
        }
    }
}
