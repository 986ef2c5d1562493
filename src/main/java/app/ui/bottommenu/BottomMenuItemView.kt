package app.ui.bottommenu

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The view of one bottom menu item: a selected and an unselected icon, of which only the one for
 * the current state shows, a title and a badge counter that shows only for a positive count.
 */
open class BottomMenuItemView(context: Context) : FrameLayout(context) {

    var key: String? = null

    lateinit var titleView: TextView

    var badgeCounterView: TextView? = null

    private var iconSelected: ImageView? = null
    private var iconUnselected: ImageView? = null

    var badgeCount: Int = 0
        set(value) {
            field = value
            badgeCounterView?.let {
                it.text = value.toString()
                it.visibility = if (value > 0) View.VISIBLE else View.GONE
            }
        }

    fun setImageIconSelected(view: ImageView?) {
        iconSelected = view
        updateIcons()
    }

    fun setImageIconUnselected(view: ImageView?) {
        iconUnselected = view
        updateIcons()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateIcons()
    }

    protected open fun updateIcons() {
        iconSelected?.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        iconUnselected?.visibility = if (isSelected) View.INVISIBLE else View.VISIBLE
    }

    protected fun selectedIcon(): ImageView? = iconSelected

    protected fun unselectedIcon(): ImageView? = iconUnselected
}
