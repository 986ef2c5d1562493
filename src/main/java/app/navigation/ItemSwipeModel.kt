/*
 * Feeds the swipe model the cached cards of one browse tag, matched by card key.
 */
package app.navigation

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard

/** Swipes through the cards of one browse tag. */
class ItemSwipeModel(application: WhiteLabelApplication, private val tag: String?) :
    SwipeModel<DisplayableCard>(application) {

    /**
     * A tag with no cards in the cache gives an empty list, so indexOf then returns -1.
     */
    override val items: List<DisplayableCard>
        get() = application.appCache.getForTag(tag) ?: emptyList()

    override fun keyOf(item: DisplayableCard): String? = item.key
}
