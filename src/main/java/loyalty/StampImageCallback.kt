/*
 * Puts the result of a Glide image load into a stamp grid cell. The image view goes to the Glide
 * target superclass, and the callbacks reach it as view.
 */
package loyalty

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import ref.ValueHolder
import timber.log.Timber

/**
 * Shows a loaded stamp image in its grid cell (animated images are started).
 */
class StampImageCallback(
    private val imageUrl: ValueHolder<String>,
    private val adapter: StampGridAdapter,
    imageView: ImageView
) : CustomViewTarget<ImageView, Drawable>(imageView) {
  /**
   * Animated drawables, such as animated GIFs, only play once started.
   */
  override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
    view.setImageDrawable(resource)
    if (resource is Animatable) resource.start()
  }

  override fun onLoadFailed(errorDrawable: Drawable?) {
    // The URL is read from the holder when the load fails, so the log shows the holder's value at
    // that moment.
    Timber.w("Could not load stamp image: %s", imageUrl.value)
    view.setImageDrawable(errorDrawable)
  }

  override fun onResourceCleared(placeholder: Drawable?) {
    // When Glide clears the request, the cell shows the placeholder and no longer holds the
    // released drawable.
    view.setImageDrawable(placeholder)
  }
}
