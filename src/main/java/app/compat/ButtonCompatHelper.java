package app.compat;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

/** Compound button helpers, handing on to AndroidX's {@link CompoundButtonCompat}. */
public final class ButtonCompatHelper {
    private ButtonCompatHelper() {
    }

    /** The tint of a compound button's button drawable. */
    public static final class TintAccess {
        private TintAccess() {
        }

        public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
            CompoundButtonCompat.setButtonTintList(button, tint);
        }

        public static ColorStateList getButtonTintList(CompoundButton button) {
            return CompoundButtonCompat.getButtonTintList(button);
        }
    }
}
