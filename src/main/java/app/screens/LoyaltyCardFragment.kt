/*
 * Shows one loyalty card as a sectioned detail list: image backdrop, title, points total,
 * description, transaction history and terms. newInstance packs the card and its display data into
 * the arguments under "javaClass.*" keys, and onCreate reads them back. On resume the card is
 * swapped for its matching copy in the application cache, its loyaltyScheme is taken from that
 * copy, and the primary button is wired. onCardUpdated does the same for a saved card and
 * refreshes the adapter. getItems drops the points and transaction sections when the cache holds
 * no matching card, and SectionAdapter maps each Section to a holder type and binds it from the
 * current card and scheme.
 */
package app.screens

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.HeaderBinder
import app.listeners.ButtonClickListener
import app.ui.content.DetailViewHolderFactory
import app.ui.content.DetailViewHolderFactory.DetailViewHolder
import app.ui.content.SpacingItemDecoration
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.utils.CardArguments
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeaderViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import timber.log.Timber

class LoyaltyCardFragment : BaseDetailFragment<LoyaltyCardFragment.Section>() {

    /**
     * Card being shown; it starts as the copy from the arguments and is replaced by matching
     * cached or updated cards.
     */
    private var displayable: DisplayableCard? = null
    /**
     * Kept in step with displayable; the adapter reads the points, transactions, description and
     * terms from it.
     */
    var loyaltyScheme: LoyaltyScheme? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These keys must match the ones written in newInstance.
        displayable = CardArguments.fromBundle(arguments?.getBundle("javaClass.disp"))
        openingAttributes = arguments?.getParcelable("javaClass.displayAttributes")
        menuItemKey = arguments?.getString("javaClass.menuImageKey")
    }

    override fun getTitle(): String {
        return displayable?.name ?: ""
    }

    /**
     * The host must be a WhiteLabelMainActivity; any other activity makes the cast throw.
     */
    override fun onPause() {
        super.onPause()
        (hostActivity as WhiteLabelMainActivity).cancelTick()
    }

    override fun onResume() {
        super.onResume()

        // Uses the cached card that matches, if there is one; with no match, the copy from the
        // arguments stays.
        whiteLabelApplication.appCache.displayables.find {
            it.matches(displayable)
        }?.let {
            displayable = it
        }

        loyaltyScheme = displayable?.loyaltyScheme

        // The button listener is attached again on each resume.
        updateFooterButtons(displayable)
        primaryButton.setOnClickListener(ButtonClickListener(this))
    }

    /** The card was saved from its SAVE: the page shows it as the wallet holds it. */
    override fun onCardUpdated(card: DisplayableCard) {
        // Cards that don't match the one shown are ignored.
        if (card.matches(displayable)) {
            displayable = card
            loyaltyScheme = card.loyaltyScheme
            updateFooterButtons(card)
            refreshAdapter()
        }
    }

    override fun getTransitionName(): String {
        // Returns an empty string when no transition name was passed.
        return arguments?.getString("javaClass.transition") ?: ""
    }

    override fun getItems(): MutableList<Section> {
        // Removal runs from the highest position down so that earlier indices stay valid. From the
        // eight sections, removing 5 (TRANSACTIONS), then 4 (TRANSACTIONS_HEADER), then 2 (TOTAL)
        // leaves IMAGE_HEADER, TITLE_HEADER, DESCRIPTION, TERMS_HEADER and TERMS. Any other order
        // would remove from shifted positions.
        return Section.values().toMutableList().apply {
            if (!hasDisplayableCard()) {
                removeAt(Section.TRANSACTIONS.ordinal)
                removeAt(Section.TRANSACTIONS_HEADER.ordinal)
                removeAt(Section.TOTAL.ordinal)
            }
        }
    }

    /**
     * True when any cached card matches the one shown; getItems uses it to decide whether to keep
     * the points and transaction sections.
     */
    fun hasDisplayableCard(): Boolean =
            whiteLabelApplication.appCache.displayables.any {
                val matches = it.matches(displayable)
                matches
            }

    override fun createAdapter(): BaseDetailFragment.SectionAdapter<Section> {
        return SectionAdapter(this)
    }

    override fun getBackdropUrl(): String {
        return displayable?.backdropUrl ?: ""
    }

    override fun createItemDecorations(): MutableList<RecyclerView.ItemDecoration> {
        return mutableListOf<RecyclerView.ItemDecoration>(
                object : SpacingItemDecoration(0, 0, 0, 0) {
                    override fun spacingFor(position: Int): Int {
                        // Only the TERMS row gets the bottom card margin; every other position
                        // uses the default spacing.
                        return if (adapter.sections[position] == Section.TERMS) {
                            resources.getInteger(R.integer.card_margin_bottom)
                        } else {
                            defaultSpacing
                        }
                    }
                }
        )
    }

    /**
     * index equals the ordinal and is used as the view type, so each value must stay unique for
     * onCreateViewHolder to map it back.
     */
    enum class Section(val index: Int) {
        IMAGE_HEADER(0),

        TITLE_HEADER(1),
        TOTAL(2),
        DESCRIPTION(3),

        TRANSACTIONS_HEADER(4),
        TRANSACTIONS(5),

        TERMS_HEADER(6),
        TERMS(7);

    }

    inner class SectionAdapter internal constructor(
            fragment: LoyaltyCardFragment
    ) : BaseDetailFragment.SectionAdapter<Section>(fragment) {

        /**
         * The same instance as the outer fragment, kept as a typed field for reading its card and
         * scheme.
         */
        private val loyaltyCardFragment: LoyaltyCardFragment = fragment

        override fun getItemViewType(position: Int): Int {
            return sections[position].index
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A view type that matches no index gives null and reaches the else branch, which
            // returns a plain DetailViewHolder.
            val section = Section.values().firstOrNull {
                it.index == viewType
            }
            return when (section) {
                Section.IMAGE_HEADER ->
                    DetailViewHolderFactory.createImageViewHolder(layoutInflater, parent)
                Section.TOTAL ->
                    PointsTotalViewHolder(parent)
                Section.TITLE_HEADER ->
                    SectionHeaderHolder(parent)
                Section.DESCRIPTION ->
                    PointsDescriptionViewHolder(parent)
                Section.TRANSACTIONS_HEADER ->
                    SectionHeaderHolder(parent)
                Section.TRANSACTIONS ->
                    TransactionsViewHolder(parent)
                Section.TERMS_HEADER ->
                    SectionHeaderHolder(parent)
                Section.TERMS ->
                    PointsDescriptionViewHolder(parent)
                else ->
                    DetailViewHolder(parent)
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val backdropView = (viewHolder as? HeaderViewHolder)
            // getOrNull sends a position past the end of the list to the else branch, which only
            // logs it.
            val set = sections.getOrNull(position)
            when (set) {
                Section.IMAGE_HEADER ->
                    HeaderBinder.bind(
                            backdropView,
                            displayable?.backdropUrl,
                            loyaltyCardFragment,
                            application.userAgent

                    )
                Section.TOTAL -> {
                    (viewHolder as? PointsTotalViewHolder)?.let {
                        val loyaltyPoints = loyaltyCardFragment.loyaltyScheme?.loyaltyPoints
                        // When there is no points data, the row keeps whatever it showed last.
                        loyaltyPoints?.let { loyaltyPoints ->
                            val points = loyaltyPoints.pointsTotal
                            it.totalView?.text = points.toString()
                            it.totalLabelView?.text =
                                    StringUtils.getString(
                                            it.itemView.context,
                                            if (points == 1) R.string.EE_POINTS_CARD_POINT else R.string.EE_POINTS_CARD_POINTS
                                    )
                        }
                    }
                }
                Section.TITLE_HEADER ->
                    (viewHolder as? SectionHeaderHolder)?.let {
                        it.setHeaderTitle(loyaltyCardFragment.displayable?.name)
                    }
                Section.DESCRIPTION ->
                    (viewHolder as? PointsDescriptionViewHolder)?.let {
                        it.descriptionView?.text = loyaltyCardFragment.loyaltyScheme?.description
                    }
                Section.TRANSACTIONS_HEADER ->
                    (viewHolder as? SectionHeaderHolder)?.let {
                        it.setHeaderTitle(loyaltyCardFragment.getLocalizedString(R.string.EE_POINTS_CARD_TRANSACTION_HISTORY))
                    }
                Section.TRANSACTIONS ->
                    (viewHolder as? TransactionsViewHolder)?.let { viewHolder ->
                        val transactions = loyaltyCardFragment.loyaltyScheme?.transactionHistory
                        // A null history and an empty history both show the "no transactions" view
                        // and hide the list.
                        if (!transactions.isNullOrEmpty()) {
                            viewHolder.noTransactionsView?.visibility = View.GONE
                            viewHolder.transactionsList?.let {
                                // Scrolling is switched off on the inner list, which sits inside
                                // the outer detail list.
                                it.scrollingEnabled = false
                                it.isNestedScrollingEnabled = false
                                it.visibility = View.VISIBLE
                                // The inner adapter and layout manager are created once per holder
                                // and reused on later binds.
                                var adapter = it.adapter as? TransactionAdapter
                                if (adapter == null) {
                                    adapter = TransactionAdapter()
                                    it.adapter = adapter
                                    it.layoutManager = LinearLayoutManager(it.context)
                                }
                                // The list is cleared before refilling, so a rebind does not add
                                // the same transactions twice.
                                adapter.transactions.clear()
                                transactions?.let {
                                    adapter.transactions.addAll(it)
                                }
                                adapter.notifyDataSetChanged()
                            }
                        } else {
                            viewHolder.noTransactionsView?.visibility = View.VISIBLE
                            viewHolder.transactionsList?.visibility = View.GONE
                        }
                    }
                Section.TERMS_HEADER ->
                    (viewHolder as? SectionHeaderHolder)?.let {
                        it.setHeaderTitle(loyaltyCardFragment.getLocalizedString(R.string.EE_TS_AND_CS_TITLE))
                    }
                Section.TERMS ->
                    (viewHolder as? PointsDescriptionViewHolder)?.let {
                        it.descriptionView?.text = loyaltyCardFragment.loyaltyScheme?.termsAndConditions?.details
                    }
                else -> {
                    Timber.e("Tried to bind fow unknown position: %s", position)
                }
            }
        }

        /**
         * No menu item is updated for this screen.
         */
        override fun updateMenuItem() {}
    }

    companion object {

        const val INITIAL_INDEX = 0

        @JvmStatic
        fun newInstance(
                displayable: DisplayableCard,
                transitionName: String?,
                displayAttributes: DisplayAttributes,
                menuKey: String
        ): LoyaltyCardFragment {
            // These keys must match the ones read in onCreate and getTransitionName; a null
            // transition name makes getTransitionName return "".
            return LoyaltyCardFragment().apply {
                arguments = Bundle().apply {
                    putBundle("javaClass.disp", CardArguments.toBundle(displayable))
                    putString("javaClass.transition", transitionName)
                    putString("javaClass.menuImageKey", menuKey)
                    putParcelable("javaClass.displayAttributes", displayAttributes)
                }
            }
        }
    }

}
