/*
 * Builds one pager page: newInstance stores the card key and display data as arguments, and
 * onViewCreated looks the card up by key among the parent DetailFragment's page adapter items. It
 * then puts the matching detail screen into a container created in code. Without arguments, a
 * DetailFragment parent, a matching card or a known card kind, the page stays empty.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.sdk.model.LoyaltyScheme

/**
 * One page of the swipeable detail: finds its card among the pager's cards by key and shows the
 * card's own detail screen (offer, points card or loyalty card) inside the page.
 */
class DetailFragmentItem : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.detail_item_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On restore the child fragment manager brings the detail back itself, so adding it again
        // would place a second copy.
        if (savedInstanceState != null || childFragmentManager.findFragmentById(R.id.detail_item_container) != null) return
        val args = arguments ?: return
        val key = args.getString(ARG_KEY)
        val pager = parentFragment as? DetailFragment
        val card = pager?.pageAdapter?.items?.firstOrNull { it.key == key } ?: return
        // Attributes missing from the arguments fall back to the standard set.
        val detail = detailFor(
            card, args.getString(ARG_TRANSITION_NAME),
            args.getParcelable(ARG_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.standard()
        ) ?: return
        childFragmentManager.beginTransaction().replace(R.id.detail_item_container, detail).commit()
    }

    /**
     * Offers are checked first; a loyalty scheme of type POINT gets the points screen and any
     * other scheme the loyalty screen, so the POINT case must stay before the general one. Any
     * other card gives null.
     */
    private fun detailFor(card: DisplayableCard, transitionName: String?, attributes: DisplayAttributes): Fragment? =
        when {
            card.isOffer -> OfferDetailFragment.newInstance(card, null, transitionName, attributes, null)
            card.isLoyaltyScheme && (card.item as? LoyaltyScheme)?.type == LoyaltyScheme.Type.POINT ->
                PointsDetailFragment.newInstance(card, transitionName, attributes, "")
            card.isLoyaltyScheme -> LoyaltyDetailFragment.newInstance(card, transitionName, attributes, null)
            else -> null
        }

    companion object {
        const val ARG_KEY = "app.screens.DetailFragmentItem.key"
        const val ARG_NAME = "app.screens.DetailFragmentItem.name"
        const val ARG_ID = "app.screens.DetailFragmentItem.id"
        const val ARG_TRANSITION_NAME = "app.screens.DetailFragmentItem.transitionName"
        const val ARG_DISPLAY_ATTRIBUTES = "app.screens.DetailFragmentItem.displayAttributes"
        const val ARG_IS_WALLET = "app.screens.DetailFragmentItem.isWallet"

        @JvmStatic
        fun newInstance(
            key: String?,
            name: String?,
            id: Any?,
            transitionName: String?,
            displayAttributes: DisplayAttributes?,
            isWallet: Boolean
        ): DetailFragmentItem = DetailFragmentItem().apply {
            arguments = Bundle().apply {
                putString(ARG_KEY, key)
                putString(ARG_NAME, name)
                // The id is stored as its string form, and a null id stays null.
                putString(ARG_ID, id?.toString())
                putString(ARG_TRANSITION_NAME, transitionName)
                putParcelable(ARG_DISPLAY_ATTRIBUTES, displayAttributes)
                putBoolean(ARG_IS_WALLET, isWallet)
            }
        }
    }
}
