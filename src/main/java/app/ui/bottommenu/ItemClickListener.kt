package app.ui.bottommenu

import android.view.View

/**
 * A tap on a menu item selects its hero image through the menu, which asks its listeners first.
 */
class ItemClickListener(private val menu: BottomMenuFragment, private val item: BottomMenuItem) : View.OnClickListener {
    override fun onClick(view: View) {
        menu.selectHero(item.heroImage)
    }
}
