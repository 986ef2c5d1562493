package shape;

import android.content.Context;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Material's shape drawable, as a button background layer, with the names the button helper uses.
 */
public class MaterialShapeDrawable extends com.google.android.material.shape.MaterialShapeDrawable
        implements MaterialShapeLayer {

    public MaterialShapeDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        super(shapeAppearanceModel);
    }

    /** Lets elevation tint the fill as the context's theme says. */
    public void attachContext(Context context) {
        initializeElevationOverlay(context);
    }

    /** A stroke of one colour. */
    public void setSolidStroke(int width, int color) {
        setStroke(width, color);
    }
}
