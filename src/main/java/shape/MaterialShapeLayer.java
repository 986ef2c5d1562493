package shape;

import com.google.android.material.shape.Shapeable;

/**
 * A layer of a button background whose shape follows the button's shape appearance.
 */
public interface MaterialShapeLayer extends Shapeable {
}
