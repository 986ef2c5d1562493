/*
 * Creates bottom menu item views from hero images. The factory chooses the item class from the
 * hero's image URLs and inflates the shared item layout into the item. It then wires up the icon,
 * title and badge counter views and starts loading any remote icons. The companion holds the
 * single factory instance that callers use.
 */
package app.ui.bottommenu

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.podifi.android.sdk.model.HeroImage
import urls.UrlUtils

open class BottomMenuItem(context: Context) : BottomMenuItemView(context) {

    /**
     * Set by the factory right after construction; reading it before then throws.
     */
    lateinit var heroImage: HeroImage

    class BottomMenuItemFactory {
        fun createItem(context: Context, hero: HeroImage): BottomMenuItem {
            val imageUrl = hero.imageUrl
            val secondaryImageUrl = hero.secondaryImageUrl
            // Plain item when neither image URL is set
            val item = if (imageUrl.isNullOrEmpty() && secondaryImageUrl.isNullOrEmpty()) {
                BottomMenuItem(context)
            } else {
                // Only the secondary URL goes to the constructor; the primary URL is loaded
                // further down.
                ImageBottomMenuItem(context, secondaryImageUrl)
            }
            item.heroImage = hero
            val key = hero.heroImageKey
            val title = hero.screenTitle ?: ""
            item.key = key
            val rootView = View.inflate(item.context, R.layout.bottom_menu_item, null)
            item.setImageIconSelected(rootView.findViewById(R.id.icon_selected))
            item.setImageIconUnselected(rootView.findViewById(R.id.icon_unselected))
            item.titleView = rootView.findViewById(R.id.text)
            item.titleView.text = title
            item.badgeCounterView = rootView.findViewById(R.id.badge_counter)
            item.isSelected = false
            // The title also serves as the view tag and is empty when the hero has no screen
            // title.
            item.tag = title
            item.addView(rootView)
            // The primary image fills the selected-state icon and the secondary image the
            // unselected one. A URL made only of spaces still selects ImageBottomMenuItem above
            // but loads nothing here.
            if (!imageUrl.isNullOrBlank()) {
                val imageView = item.findViewById<ImageView>(R.id.icon_selected)
                // Each request carries the app's user agent, and the URL first passes through
                // UrlUtils.resolveUrl.
                val url = ImageLoader.createGlideUrl(AppUtils.getApplication(context).userAgent, UrlUtils.resolveUrl(imageUrl))
                ImageLoader.loadUrlImageFromContext(context, url, imageView)
            }
            if (!secondaryImageUrl.isNullOrBlank()) {
                val imageView = item.findViewById<ImageView>(R.id.icon_unselected)
                val url = ImageLoader.createGlideUrl(AppUtils.getApplication(context).userAgent, UrlUtils.resolveUrl(secondaryImageUrl))
                ImageLoader.loadUrlImageFromContext(context, url, imageView)
            }

            return item
        }
    }

    companion object {
        val factory = BottomMenuItemFactory()
    }

    // menu items carry no view id
    override fun getId(): Int {
        return -1
    }
}
