package loyalty

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.screens.LoyaltyDetailFragment
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import timber.log.Timber

/**
 * Receives the stamp image loaded only to measure it, and hands it to the size callback while the
 * detail screen is still added.
 */
class StampImageTarget(
    private val stampsPerRow: Int,
    private val stampView: LoyaltyStampView,
    private val imageUrl: String?,
    private val host: LoyaltyDetailFragment,
    private val fragment: LoyaltyDetailFragment,
    private val callback: ImageSizeCallback
) : CustomTarget<Bitmap>() {
  override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
    if (fragment.isAdded) {
      callback.onImageMeasured(resource, stampsPerRow)
    }
  }

  override fun onLoadFailed(errorDrawable: Drawable?) {
    Timber.w("Could not load stamp image to measure: %s", imageUrl)
  }

  override fun onLoadCleared(placeholder: Drawable?) {}
}
