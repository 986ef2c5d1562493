package app.attrs;

import com.imocarwash.belux.R;

/** Attribute sets read by the app's own views. */
public final class StyleableAttrs {
    /** MaterialRadioButton: 0 the explicit button tint, 1 whether theme colors are used. */
    public static final int[] MATERIAL_RADIO_BUTTON = {R.attr.buttonTint, R.attr.useMaterialThemeColors};

    private StyleableAttrs() {
    }
}
