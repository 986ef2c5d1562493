package loyalty

import android.graphics.Bitmap
import timber.log.Timber

/**
 * Lays out the stamp grid once the stamp image is measured: stampsPerRow columns when the scheme
 * sets it, else as many as fit the image's width (see LoyaltyStampView.calculateColumns).
 */
class ImageSizeCallback(private val stampView: LoyaltyStampView, private val imageUrl: String?) {
  fun onImageMeasured(bitmap: Bitmap, stampsPerRow: Int) {
    Timber.d("Stamp image measured: %s", imageUrl)
    val columns = if (stampsPerRow > 0) stampsPerRow else stampView.calculateColumns(bitmap)
    stampView.layoutGrid(columns, bitmap.width, bitmap.height)
  }
}
