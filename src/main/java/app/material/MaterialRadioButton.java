/*
 * Radio button that reads its tint settings through a theme-overlay context and can color its
 * button from theme colors instead of a fixed tint. The constructor reads two styled attributes:
 * an explicit tint, which is applied at once, and the flag kept in useMaterialThemeColors. On
 * attach, that flag turns on the theme-derived tint only if no tint is present by then.
 * setUseMaterialThemeColors applies or clears that tint, using a list built on first use and then
 * reused.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.imocarwash.belux.R;

import app.attrs.StyleableAttrs;
import app.compat.ButtonCompatHelper;
import app.resources.ResourceColors;
import app.styling.StyledAttributeReader;
import app.theme.ThemeOverlayWrapper;
import app.util.ThemeColors;

public final class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * A ColorStateList picks the first row that the current state set satisfies, and a negative id
     * means that state must be absent. The colors array in getMaterialThemeColorsTintList is
     * indexed to match these four rows.
     */
    public static final int[][] ENABLED_CHECKED_STATES = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    /**
     * Null until the first call to getMaterialThemeColorsTintList fills it; after that, the same
     * list is returned on every call.
     */
    public ColorStateList materialThemeColorsTintList;

    /**
     * Set from the styled attribute at construction and by setUseMaterialThemeColors;
     * onAttachedToWindow reads it to decide whether to apply theme colors.
     */
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The superclass receives the wrapped context, so getContext() below returns it and the
        // attributes are resolved against the overlay theme.
        super(ThemeOverlayWrapper.wrap(context, attrs, R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
                attrs, R.attr.radioButtonStyle);

        context = getContext();
        TypedArray a =
                StyledAttributeReader.obtainStyledAttributes(
                        context,
                        attrs,
                        StyleableAttrs.MATERIAL_RADIO_BUTTON,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 holds an explicit button tint and index 1 holds the flag stored in
        // useMaterialThemeColors, following the order of StyleableAttrs.MATERIAL_RADIO_BUTTON.
        if (a.hasValue(0)) {
            ButtonCompatHelper.TintAccess.setButtonTintList(
                    this, ResourceColors.getColorStateList(context, a, 0));
        }
        useMaterialThemeColors = a.getBoolean(1, false);
        // The TypedArray is recycled only after both reads and must not be used afterwards.
        a.recycle();
    }

    /**
     * Built once and cached in materialThemeColorsTintList, so later theme changes are not picked
     * up. Enabled and checked uses full colorControlActivated. Enabled and unchecked uses onSurface
     * at 54% over surface. Both disabled rows use 38%.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeColorsTintList == null) {
            int colorControlActivated = ThemeColors.getThemeColor(this, R.attr.colorControlActivated);
            int colorOnSurface = ThemeColors.getThemeColor(this, R.attr.colorOnSurface);
            int colorSurface = ThemeColors.getThemeColor(this, R.attr.colorSurface);
            // Sized from the state table, so each color index lines up with the row of the same
            // index.
            int[] colors = new int[ENABLED_CHECKED_STATES.length];
            colors[0] = ThemeColors.layerColors(colorSurface, colorControlActivated, 1f);
            colors[1] = ThemeColors.layerColors(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ThemeColors.layerColors(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ThemeColors.layerColors(colorSurface, colorOnSurface, 0.38f);

            materialThemeColorsTintList = new ColorStateList(ENABLED_CHECKED_STATES, colors);
        }
        return materialThemeColorsTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Theme colors apply only when useMaterialThemeColors is set and no tint exists by attach
        // time, so a tint set from XML or code wins.
        if (useMaterialThemeColors && ButtonCompatHelper.TintAccess.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            // Replaces any tint set earlier, including one that came from XML.
            ButtonCompatHelper.TintAccess.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Clearing sets the button tint to null, so a tint that came from XML is removed as
            // well.
            ButtonCompatHelper.TintAccess.setButtonTintList(this, null);
        }
    }
}
