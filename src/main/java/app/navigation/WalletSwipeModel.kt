/*
 * Feeds the swipe model the wallet's cached cards, matched by card key.
 */
package app.navigation

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard

/** Swipes through the cards saved in the consumer's wallet. */
class WalletSwipeModel(application: WhiteLabelApplication) : SwipeModel<DisplayableCard>(application) {

    /**
     * The cards are read again on every access; with no wallet cards cached, the list is empty.
     */
    override val items: List<DisplayableCard>
        get() = application.appCache.getWalletCards() ?: emptyList()

    override fun keyOf(item: DisplayableCard): String? = item.key
}
