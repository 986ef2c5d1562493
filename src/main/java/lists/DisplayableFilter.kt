package lists

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard

/** Chooses which cached cards the browse screen lists: offers and loyalty cards, not sites. */
object DisplayableFilter {
    @JvmStatic
    fun filterItems(cards: List<DisplayableCard>?, app: WhiteLabelApplication?): List<DisplayableCard> =
        cards.orEmpty().filter { it.isOffer || it.isLoyaltyScheme }
}
