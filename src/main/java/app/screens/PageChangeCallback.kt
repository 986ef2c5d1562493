package app.screens

import androidx.viewpager2.widget.ViewPager2

/**
 * Remembers the card on screen as the user swipes through details, so the list scrolls back to it
 * and the detail reopens on it.
 */
class PageChangeCallback(private val fragment: DetailFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        if (!fragment.isAdded) return
        val items = fragment.pageAdapter?.items ?: return
        val card = items.getOrNull(position) ?: return
        val prefs = fragment.whiteLabelApplication.userPrefs
        prefs.setLastDetailKey(card.key)
        prefs.lastDetailKey = card.key
    }
}
