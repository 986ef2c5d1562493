/*
 * Shows one DisplayableCard as a single-row RecyclerView whose adapter binds it with
 * RewardCardViewPopulator. newInstance packs the card, code, transition name, display attributes
 * and menu key into the arguments, onCreate reads them back, and onViewCreated builds the list and
 * the close button. At each bind, termsExpanded decides whether the offer's terms are shown in
 * full or behind a more button. On resume, the card is swapped for its matching cache entry and
 * bound again; updateCardContent and updateCardLayout let outside code rebind or re-measure the
 * row.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.CardArguments
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.RewardCardViewPopulator
import com.vallera.podifi.android.sdk.model.Offer
import java.lang.ref.WeakReference

/**
 * The detail of one offer, opened from a push, a deep link or a cross link: the offer's card with
 * its image, texts and validity, and its terms, which a tap on "more" expands once.
 */
class OfferDetailFragment : BaseFragment() {

    /** The offer's card; its terms expand through [OfferDetailsClickListener]. */
    class OfferSectionAdapter(fragment: OfferDetailFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The weak reference does not keep the fragment alive; once it is cleared, the count drops
         * to zero and binding stops.
         */
        private val fragmentRef = WeakReference(fragment)

        /**
         * One row while a card is set, none otherwise, so a card missing from the arguments leaves
         * the list empty.
         */
        override fun getItemCount(): Int = if (fragmentRef.get()?.displayable != null) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ResourceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_card_resource, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val fragment = fragmentRef.get() ?: return
            val card = fragment.displayable ?: return
            if (!fragment.isAdded) return
            // Binding stops quietly if no populator can be made for this holder and card, or if
            // the card's item is not an Offer.
            val populator = RewardCardViewPopulator.create(holder as ResourceViewHolder, card, fragment) ?: return
            val offer = card.item as? Offer ?: return
            val terms = offer.termsAndConditions?.details
            // Expanded: the message has no line limit and shows the terms, and there is nothing
            // left to expand, so the button is hidden.
            if (fragment.termsExpanded) {
                populator.setMessageMaxLines(Int.MAX_VALUE)
                populator.showMessage(terms)
                holder.moreButton.visibility = View.GONE
            } else if (!terms.isNullOrEmpty()) {
                holder.moreButton.visibility = View.VISIBLE
                val listener = OfferDetailsClickListener(this, fragment, populator, offer)
                holder.moreButton.setOnClickListener(listener)
                holder.itemView.setOnClickListener(listener)
            } else {
                holder.moreButton.visibility = View.GONE
            }
        }
    }

    var displayable: DisplayableCard? = null
    var code: String? = null

    /** Set once the terms were expanded; they stay expanded. */
    @JvmField
    var termsExpanded = false

    @JvmField
    var rootView: View? = null
    private var adapter: OfferSectionAdapter? = null

    override val title: String?
        get() = displayable?.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments read as an empty Bundle, giving a null card and code, standard display
        // attributes and a null menu key.
        val args = arguments ?: Bundle()
        displayable = CardArguments.fromBundle(args.getBundle(ARG_DISPLAYABLE))
        code = args.getString(ARG_CODE)
        openingAttributes = args.getParcelable(ARG_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.standard()
        menuItemKey = args.getString(ARG_MENU_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_offer_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // The shared-element transition name comes from the caller and is null when none was
        // given.
        view.transitionName = arguments?.getString(ARG_TRANSITION_NAME)
        val list = view.findViewById<RecyclerView>(R.id.offer_detail_list)
        list.layoutManager = LinearLayoutManager(view.context)
        adapter = OfferSectionAdapter(this)
        list.adapter = adapter
        val close = view.findViewById<View>(R.id.close_btn)
        // The close bar shows only when the display attributes ask for it, and it acts as the back
        // key.
        close.visibility = if (openingAttributes.showCloseBar) View.VISIBLE else View.GONE
        close.setOnClickListener { activity?.onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        // The cached copy is the current one (saved to or removed from the wallet since).
        val current = displayable ?: return
        // The first cached card that matches replaces the held one and the row is bound again;
        // with no match, the copy from the arguments stays.
        whiteLabelApplication.appCache.getAll().firstOrNull { it.matches(current) }?.let {
            displayable = it
            updateCardContent()
        }
    }

    /** Lays the card out again after its terms changed size. */
    fun updateCardLayout() {
        // Asks the list to measure again without rebinding its row.
        rootView?.findViewById<View>(R.id.offer_detail_list)?.requestLayout()
    }

    /** Binds the card again from the current offer. */
    fun updateCardContent() {
        // Rebinds the row, so the current displayable and termsExpanded are read again.
        adapter?.notifyDataSetChanged()
    }

    companion object {
        const val ARG_DISPLAYABLE = "app.screens.OfferDetailFragment.displayable"
        const val ARG_CODE = "app.screens.OfferDetailFragment.code"
        const val ARG_TRANSITION_NAME = "app.screens.OfferDetailFragment.transitionName"
        const val ARG_DISPLAY_ATTRIBUTES = "app.screens.OfferDetailFragment.displayAttributes"
        const val ARG_MENU_KEY = "app.screens.OfferDetailFragment.menuKey"

        @JvmStatic
        fun newInstance(
            displayable: DisplayableCard,
            code: String?,
            transitionName: String?,
            displayAttributes: DisplayAttributes?,
            menuKey: String?
        ): OfferDetailFragment = OfferDetailFragment().apply {
            // Each value goes under its ARG_ key; a null code, transition name, attributes or menu
            // key is stored as null and falls back in onCreate or onViewCreated.
            arguments = Bundle().apply {
                putBundle(ARG_DISPLAYABLE, CardArguments.toBundle(displayable))
                putString(ARG_CODE, code)
                putString(ARG_TRANSITION_NAME, transitionName)
                putParcelable(ARG_DISPLAY_ATTRIBUTES, displayAttributes)
                putString(ARG_MENU_KEY, menuKey)
            }
        }
    }
}
