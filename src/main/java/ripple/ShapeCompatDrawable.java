package ripple;

import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.shape.ShapeAppearanceModel;

import shape.MaterialShapeLayer;

/**
 * Material's ripple for platforms without RippleDrawable, shaped like the button.
 */
public class ShapeCompatDrawable extends RippleDrawableCompat implements MaterialShapeLayer {
    public ShapeCompatDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        super(shapeAppearanceModel);
    }
}
