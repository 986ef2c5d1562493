/*
 * Builds and updates the layered background of a MaterialButton from one ShapeAppearanceModel. The
 * layers are a filled shape with tint and stroke, a transparent overlay shape that draws a second
 * stroke, and a ripple mask. updateBackground creates these layers from the public fields and
 * installs them on the button. The getters read the layers back out of layerDrawable by fixed
 * index, so the other update methods reach layers only after updateBackground has run.
 * setShapeAppearance rebuilds the background on API 22 and below while initialized is false, and
 * updatePadding rebuilds it whenever initialized is false; otherwise changes are patched into the
 * existing layers or the padding alone.
 */
package app.material.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;
import com.imocarwash.belux.R;

import androidx.core.view.ViewCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.ripple.RippleDrawableCompat;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.Shapeable;
import com.google.android.material.shape.ShapeAppearanceModel;

import com.google.android.material.color.MaterialColors;

public final class MaterialButtonHelper
{
    public static final boolean IS_MIN_LOLLIPOP;
    static
    {
        IS_MIN_LOLLIPOP = true;
    }

    /**
     * True on API 22 and below, where setShapeAppearance rebuilds the whole background while
     * initialized is false.
     */
    public static final boolean isLegacyApi = Build.VERSION.SDK_INT <= 22;

    /**
     * The button whose background and padding this helper replaces.
     */
    public final MaterialButton button;

    public ShapeAppearanceModel shapeAppearanceModel;

    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int size;
    public int strokeWidth;
    public int elevation;

    public PorterDuff.Mode  backgroundTintMode;

    public ColorStateList backgroundTintList;

    public ColorStateList strokeColor;
    public ColorStateList rippleColor;

    /**
     * Ripple mask from the last updateBackground: a white MaterialShapeDrawable in the ripple
     * branch, otherwise a RippleDrawableCompat tinted with the ripple color.
     */
    public Drawable maskDrawable;

    /**
     * When true, the overlay layer's stroke uses the theme's colorSurface; when false that stroke
     * is transparent and only the fill layer's stroke shows.
     */
    public boolean checkable;
    public boolean initialized = checkable = false;
    public boolean hasStroke;

    public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel)
    {
        pendingUpdate = false;
        this.button = button;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    /**
     * Set by updateBackground to either the RippleDrawable itself (two layers: inset content and
     * mask) or a three-layer list of overlay, fill and mask. It is null until then, so every
     * getter returns null.
     */
    public LayerDrawable layerDrawable;

    public boolean pendingUpdate;

    /**
     * Returns the ripple's mask layer: index 1 when the background has two layers (ripple content
     * plus mask), index 2 in the three-layer list.
     */
    public final Shapeable getMaskDrawable()
    {
        if (layerDrawable != null
                && layerDrawable.getNumberOfLayers() > 1)
        {
            int layerIndex = layerDrawable.getNumberOfLayers() <= 2 ? 1 : 2;
            return (Shapeable) layerDrawable.getDrawable(layerIndex);
        }
        return null;
    }

    /**
     * true returns layer 0, the transparent stroke overlay; false returns layer 1, the filled
     * shape. When IS_MIN_LOLLIPOP is set, both sit inside the InsetDrawable at layer 0 of the
     * ripple.
     */
    public final MaterialShapeDrawable getBackgroundLayer(boolean strokeOverlay)
    {
        if (layerDrawable != null
                && layerDrawable.getNumberOfLayers() > 0)
        {
            int layerIndex = strokeOverlay ? 0 : 1;
            if (IS_MIN_LOLLIPOP)
                return (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable)
                        layerDrawable.getDrawable(0)).getDrawable()).getDrawable(layerIndex);
            else
                return (MaterialShapeDrawable) layerDrawable.getDrawable(layerIndex);
        }
        return null;
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel)
    {
        this.shapeAppearanceModel = shapeAppearanceModel;
        // Rebuilding through updateBackground puts the new model into every layer at once.
        if (isLegacyApi && initialized == false)
        {
            MaterialButton button = this.button;
            // Padding is saved first because setBackground can replace it with the new drawable's
            // own padding. Restoring it afterwards keeps the content where it was.
            int paddingStart = ViewCompat.getPaddingStart(button);
            int paddingTop = this.button.getPaddingTop();
            int paddingEnd = ViewCompat.getPaddingEnd(this.button);
            int paddingBottom = this.button.getPaddingBottom();
            updateBackground();
            ViewCompat.setPaddingRelative(this.button, paddingStart, paddingTop, paddingEnd, paddingBottom);
        } else {
            // Otherwise each existing layer is reshaped in place, and any missing layer is
            // skipped.
            if (getBackgroundLayer(false) != null)
                getBackgroundLayer(false).setShapeAppearanceModel(shapeAppearanceModel);
            if (getBackgroundLayer(true) != null)
                getBackgroundLayer(true).setShapeAppearanceModel(shapeAppearanceModel);
            if (getMaskDrawable() != null)
                getMaskDrawable().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Keeps the content's distance from the visible shape when the vertical insets change, by
     * shifting each padding by the same amount as its inset.
     */
    public final void updatePadding(int insetTop, int insetBottom)
    {
        MaterialButton button = this.button;
        int paddingStart = ViewCompat.getPaddingStart(button);
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(this.button);
        int paddingBottom = this.button.getPaddingBottom();
        int oldTop = this.insetTop;
        int oldBottom = this.insetBottom;
        this.insetBottom = insetBottom;
        this.insetTop = insetTop;

        // Before initialization the background is rebuilt so the new insets reach the
        // InsetDrawable; afterwards only the fields and the padding change.
        if (!initialized)
            updateBackground();

        // Example: a top padding of 20, an old insetTop of 6 and a new insetTop of 10 give 20 + 10
        // - 6 = 24.
        int newTop = paddingTop + insetTop - oldTop;
        int newBottom = paddingBottom + insetBottom - oldBottom;
        ViewCompat.setPaddingRelative(button,
                paddingStart, newTop, paddingEnd, newBottom);
    }

    public final void updateBackground()
    {
        Drawable drawable;
        MaterialButton button = this.button;
        // Fill layer, which carries the background tint list, the optional tint mode and the main
        // stroke.
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);

        // Lets the shape compute an elevation overlay color from the button's theme.
        materialShapeDrawable.initializeElevationOverlay(button.getContext());

        DrawableCompat.setTintList(materialShapeDrawable, backgroundTintList);
        PorterDuff.Mode mode = backgroundTintMode;
        // A null mode leaves the drawable's default tint mode in place.
        if (mode != null) {
            DrawableCompat.setTintMode(materialShapeDrawable, mode);
        }
        materialShapeDrawable.setStroke(strokeWidth, strokeColor);
        // Overlay layer with a transparent fill, so only its stroke is seen; it becomes layer 0,
        // beneath the fill layer.
        MaterialShapeDrawable strokeOverlayDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        strokeOverlayDrawable.setTint(Color.TRANSPARENT);
        strokeOverlayDrawable.setStroke(strokeWidth,
                checkable
                        ? MaterialColors.getColor(button, R.attr.colorSurface)
                        : Color.TRANSPARENT);
        // Ripple branch: the RippleDrawable becomes the background, holding the inset two-layer
        // list as its content and the mask as its mask layer.
        if (IS_MIN_LOLLIPOP)
        {
            maskDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            // The ripple uses the mask only for where it may draw, so an opaque white fill makes
            // the whole shape count.
            DrawableCompat.setTint(maskDrawable, Color.WHITE);
            LayerDrawable rippleLayerDrawable = new LayerDrawable(
                    new Drawable[]{
                            strokeOverlayDrawable, materialShapeDrawable
                    });
            layerDrawable = (LayerDrawable)
                    new RippleDrawable(
                            RippleUtils.sanitizeRippleDrawableColor(rippleColor),
                            new InsetDrawable(
                                    rippleLayerDrawable,
                                    insetLeft, insetTop, insetRight, insetBottom
                            ),
                            maskDrawable
                    );
            drawable = layerDrawable;
        }
        else
        {
            // Here the ripple is a shape-bound drawable tinted with the ripple color, stacked on
            // top as the third layer.
            maskDrawable = new RippleDrawableCompat(shapeAppearanceModel);
            DrawableCompat.setTintList(
                    maskDrawable,
                    RippleUtils.sanitizeRippleDrawableColor(rippleColor));
            layerDrawable = new LayerDrawable(
                    new Drawable[]{
                            strokeOverlayDrawable, materialShapeDrawable, maskDrawable
                    });
            // The inset wraps the whole list in this branch, so all three layers share the insets.
            drawable = new InsetDrawable(layerDrawable,
                    insetLeft, insetTop, insetRight, insetBottom);
        }
        button.setBackground(drawable);
        // Elevation is set after the background is installed because the fill layer is read back
        // from layerDrawable, which now holds the new layers.
        MaterialShapeDrawable backgroundLayer = getBackgroundLayer(false);
        if (backgroundLayer != null) {
            backgroundLayer.setElevation(elevation);
        }
    }

    /**
     * Pushes the current strokeWidth, strokeColor and checkable onto the existing layers without
     * rebuilding them; it does nothing before updateBackground.
     */
    public final void updateStroke()
    {
        MaterialShapeDrawable fillLayer = getBackgroundLayer(false);
        MaterialShapeDrawable strokeOverlayLayer = getBackgroundLayer(true);
        if (fillLayer != null)
        {
            fillLayer.setStroke(strokeWidth, strokeColor);
            // The overlay is updated only when the fill layer also exists.
            if (strokeOverlayLayer != null)
                strokeOverlayLayer.setStroke(strokeWidth,
                        checkable
                                ? MaterialColors.getColor(button, R.attr.colorSurface)
                                : Color.TRANSPARENT);
        }
    }
}
