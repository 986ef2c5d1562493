package n3;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options under the short names the image loading code calls; each one hands on to
 * the matching {@link RequestOptions} call. Glide returns this same (or a cloned) instance, so the
 * result keeps this type.
 */
public class h_2 extends RequestOptions implements a_2<h_2> {

    /** Keeps the loaded image as it is: no transformation is applied. */
    public h_2 m() {
        return (h_2) dontTransform();
    }

    public h_2 e(DiskCacheStrategy strategy) {
        return (h_2) diskCacheStrategy(strategy);
    }

    /** A required transformation fails the load when it cannot be applied; an optional one is skipped. */
    public h_2 p(Transformation<Bitmap> transformation, boolean isRequired) {
        return (h_2) (isRequired ? transform(transformation) : optionalTransform(transformation));
    }

    public h_2 h(int width, int height) {
        return (h_2) override(width, height);
    }

    @Override
    public <Y> h_2 k(Option<Y> option, Y value) {
        return (h_2) set(option, value);
    }
}
