package app.ui.bottommenu

import android.content.Context
import android.view.View

/**
 * A menu item whose icons are remote images. Without an image for the unselected state, the
 * selected image shows in both states, dimmed to half while unselected.
 */
class ImageBottomMenuItem(context: Context, private val secondaryImageUrl: String?) : BottomMenuItem(context) {

    override fun updateIcons() {
        if (!secondaryImageUrl.isNullOrBlank()) {
            super.updateIcons()
            return
        }
        selectedIcon()?.let {
            it.visibility = View.VISIBLE
            it.alpha = if (isSelected) 1f else 0.5f
        }
        unselectedIcon()?.visibility = View.INVISIBLE
    }
}
