package views;

import android.view.View;

import java.util.WeakHashMap;

/** View helpers, handing on to AndroidX's {@link androidx.core.view.ViewCompat}. */
public final class ViewCompat {
    /** Properties remembered per view; views are held weakly. */
    public static final WeakHashMap<View, ViewPropertyInfo> propertyCache = new WeakHashMap<>();

    private ViewCompat() {
    }

    /** Padding on the start and end sides, which follow the layout direction. */
    public static final class PaddingCompat {
        private PaddingCompat() {
        }

        public static int getPaddingStart(View view) {
            return androidx.core.view.ViewCompat.getPaddingStart(view);
        }

        public static int getPaddingEnd(View view) {
            return androidx.core.view.ViewCompat.getPaddingEnd(view);
        }

        public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
            androidx.core.view.ViewCompat.setPaddingRelative(view, start, top, end, bottom);
        }
    }
}
