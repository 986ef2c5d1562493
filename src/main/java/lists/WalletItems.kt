package lists

import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard

/** The consumer's wallet items as the lists show them. */
object WalletItems {
  /** Each wallet item (an offer or a loyalty scheme) as a card; a null list gives none. */
  @JvmStatic
  fun toDisplayableCards(items: List<Any?>?): List<DisplayableCard> =
      items?.filterNotNull()?.map { DisplayableCard.from(it) } ?: emptyList()
}
