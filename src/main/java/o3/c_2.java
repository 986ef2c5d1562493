package o3;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide {@link CustomTarget} whose subclasses receive the loaded resource in {@link #b}, a failed
 * load in {@link #e} and a cleared load in {@link #k}.
 */
public abstract class c_2<T> extends CustomTarget<T> {

    public abstract void b(Object resource);

    public abstract void e(Drawable errorDrawable);

    public abstract void k(Drawable placeholder);

    @Override
    public void onResourceReady(T resource, Transition<? super T> transition) {
        b(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        e(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        k(placeholder);
    }
}
