package listeners

import android.view.View
import android.widget.ImageView
import app.screens.LoyaltyDetailFragment

/** A tap on a detail screen's picture shows the whole picture, a second tap fills the row again. */
class ImageClickListener(private val fragment: LoyaltyDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val image = view as? ImageView ?: return
        if (!fragment.isAdded) return
        image.scaleType = if (image.scaleType == ImageView.ScaleType.FIT_CENTER) {
            ImageView.ScaleType.CENTER_CROP
        } else {
            ImageView.ScaleType.FIT_CENTER
        }
    }
}
