/*
 * Shows a list of cards in a RecyclerView and fills each card from a DisplayableCard, with
 * separate image, text, address and expiry handling for offers, loyalty schemes and sites. The
 * fragment inflates a fixed layout and creates a PagingAdapter that holds only a weak reference
 * back to it. setItems gives the adapter a copy of the new items on the main thread. The scroll
 * position is saved into the state Bundle, read back in onViewStateRestored and applied in
 * onResume. When the fragment becomes visible, it scrolls once to the last detail key stored in
 * user preferences and then clears that key.
 */
package app.screens

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.content.SpacingItemDecoration
import urls.UrlUtils
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton
import com.vallera.podifi.android.client.whitelabel.lib.utils.AddressHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.LocationUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.LoyaltyItemBinder
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceCardViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.Site
import java.lang.ref.WeakReference
import java.util.Arrays
import timber.log.Timber

/**
 * Subclasses supply onItemClick; the view, adapter and layout manager fields are all set in
 * onViewCreated and set back to null in onDestroyView, so they are null whenever no view exists.
 */
abstract class BasePagingListFragment : OfferIssueFragment() {
    @JvmField var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the layout manager state between onSaveInstanceState or onViewStateRestored and the
     * next onResume; it is kept on the instance, so it also survives a view being rebuilt without
     * a Bundle.
     */
    var savedLayoutState: Parcelable? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var adapter: PagingAdapter? = null
    @JvmField var emptyView: TextView? = null
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    var userVisible: Boolean = false

    /**
     * Scrolls the list so the card whose key() equals the given key sits one third of the way down
     * the screen.
     */
    fun scrollToKey(key: String) {
        // Scroll to item for the key
        Timber.i("Scrolling to item with key: %s", key)
        // With item keys [a, b, c] and key "c" this gives 2; a missing key makes indexOfFirst
        // return -1, which is coerced to 0, so the list scrolls to the top. With no adapter (no
        // view yet) the method returns without scrolling.
        val i = adapter?.run {
            // Searches a copy of the items, so the search does not run over the adapter's own list
            // while it is being read.
            ArrayList(items).indexOfFirst { key == it.key() }.coerceAtLeast(0)
        } ?: return
        Timber.i("Scrolling to pos: " + i + " for key: " + key)

        // Scroll with an offset of 1 / 3 of the screen
        val metrics = (activity as WhiteLabelMainActivity).displayMetrics
        // On a screen 1920 pixels high, the target item is placed 640 pixels below the top of the
        // list; layoutManager is non-null here because it is set and cleared together with
        // adapter.
        layoutManager!!.scrollToPositionWithOffset(
            i,
            metrics.heightPixels / 3
        )
    }

    /**
     * Handles a click on one of the displayed objects.
     *
     * @param displayable the displayable that was clicked
     * @param view        the view that was clicked
     */
    abstract fun onItemClick(displayable: DisplayableCard, view: View)
    /**
     * Final so every subclass shares the same layout, whose IDs onViewCreated looks up.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_base_paging_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view gets a fresh adapter, so items must be supplied again through setItems
        // after the view is recreated.
        adapter = PagingAdapter(this)
        recyclerView = view.findViewById(R.id.fragment_base_paging_list_listview)
        recyclerView!!.adapter = adapter

        // Shown here and then hidden again below unless the display attributes ask for a close
        // bar.
        view.findViewById<ThemedCloseImageButton>(R.id.close_btn).visibility = View.VISIBLE
        setupRecyclerView()

        emptyView = view.findViewById(R.id.fragment_base_paging_list_empty_tv)
        emptyView!!.visibility = View.GONE

        // Swipe refresh is allowed only while the first visible child's top is at or below the
        // list top. A top of -12 (scrolled) disables it, a top of 0 enables it, and an empty list
        // counts as 0.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                try {
                    val firstVisibleItemY = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                    val enabled = firstVisibleItemY >= 0

                    Timber.i("Setting onSwipeRefreshEnabled to:%s", enabled)

                    // Only WalletListFragment subclasses get the swipe refresh update; other
                    // subclasses just log the computed value.
                    if (this@BasePagingListFragment is WalletListFragment) {
                        updateSwipeRefresh(enabled)
                    }
                } catch (e: IllegalStateException) {
                    Timber.e(e, "Illegal state caught when handling onScrolled")
                }

            }
        })

        // The listener is created with no arguments, so it gets no reference to this fragment or
        // to its fields.
        recyclerView!!.addOnChildAttachStateChangeListener(ScrollListener())

        // Hide the close button unless it is enabled
        if (displayAttributes?.showCloseBar != true) {
            view.findViewById<View>(R.id.close_btn).visibility = View.GONE
        }
    }

    /**
     * Updates the list of items that are displayed.
     *
     * @param items the items to display
     */
    @Synchronized
    fun setItems(items: List<DisplayableCard>) {
        // The copy is taken before posting, so changes the caller makes to its list afterwards do
        // not reach the adapter.
        val copy = ArrayList(items)
        UiHelper.runOnMainThread {
            // If the view was destroyed before the block runs, the adapter is null and only
            // updateEmptyState runs, which finds no views either.
            adapter?.apply {
                this.items = copy
                notifyDataSetChanged()
            }
            updateEmptyState()
        }
    }

    /**
     * Always shows the list and hides the empty text, whatever the item count; the null checks let
     * it run after the view is gone.
     */
    fun updateEmptyState() {
        if (recyclerView != null && recyclerView!!.visibility != View.VISIBLE) {
            recyclerView!!.visibility = View.VISIBLE
        }
        if (emptyView != null && emptyView!!.visibility != View.GONE) {
            emptyView!!.visibility = View.GONE
        }
    }

    /**
     * Must run after recyclerView is assigned in onViewCreated, because it dereferences that field
     * with !!.
     */
    private fun setupRecyclerView() {
        val recyclerView = this.recyclerView!!
        val activity = this.activity as WhiteLabelMainActivity
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        // Card spacing comes from integer resources rather than dimensions, so the values are
        // passed on as they are, without density scaling.
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                resources.getInteger(R.integer.card_margin_left),
                resources.getInteger(R.integer.card_margin_right),
                resources.getInteger(R.integer.card_margin_top),
                resources.getInteger(R.integer.card_margin_bottom)
            )
        )
    }

    /**
     * Releasing the view, listeners and adapter keeps the fragment from holding a destroyed view
     * hierarchy. The adapter is detached first so it stops binding into views that are going away.
     */
    final override fun onDestroyView() {
        super.onDestroyView()
        emptyView = null
        if (recyclerView != null) {
            recyclerView!!.adapter = null
            recyclerView!!.clearOnScrollListeners()
            recyclerView = null
        }
        adapter = null
        layoutManager = null
    }

    /**
     * Restores the scroll position saved earlier; any other Parcelable type found under the key is
     * ignored.
     */
    override fun onResume() {
        super.onResume()
        if (savedLayoutState != null && layoutManager != null) {
            val parcelable = savedLayoutState
            if (parcelable is LinearLayoutManager.SavedState) {
                layoutManager!!.onRestoreInstanceState(parcelable)
            }
        }
    }

    /**
     * Also stores the state in savedLayoutState, so a later onResume on the same instance can
     * restore it even when no Bundle comes back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (layoutManager != null) {
            savedLayoutState = layoutManager!!.onSaveInstanceState()
            outState.putParcelable(listStateKey, savedLayoutState)
        }
    }

    /**
     * Runs before onResume, so the position read here is the one onResume applies.
     */
    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey(listStateKey)) {
            savedLayoutState = savedInstanceState.getParcelable(listStateKey)
        }
    }

    /**
     * Setting lastDetailKey back to null right after scrolling makes the jump to a detail happen
     * only on the first time the fragment becomes visible.
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        this.userVisible = isVisibleToUser

        if (isVisibleToUser) {
            val whiteLabelApplication = whiteLabelApplication

            if (whiteLabelApplication != null) {
                val entityKey = whiteLabelApplication.userPrefs.lastDetailKey

                Timber.i("Selected detail view: %s", entityKey)
                if (entityKey != null) {
                    Timber.i("Scrolling to selected detail view")
                    scrollToKey(entityKey)
                    whiteLabelApplication.userPrefs.lastDetailKey = null
                }
            }
        }
    }

    /**
     * Binds DisplayableCard items into card views. The fragment is held weakly, so neither the
     * adapter nor its click listeners keep a removed fragment alive.
     */
    class PagingAdapter(fragment: BasePagingListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items = ArrayList<DisplayableCard>()
        var pending: Boolean = false
        @JvmField var suppressAnimations: Boolean = true
        @JvmField var positionRestorePending: Boolean = false
        var fragmentRef: WeakReference<BasePagingListFragment>

        init {
            Timber.i("initializing base paging adapter...")
            this.fragmentRef = WeakReference(fragment)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // This depends only on the total count, so any bound position gets type 1 (a resource
            // card), and type 0 (the empty layout) applies only when the list has no items.
            return if (itemCount == 0) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder

            if (viewType == 1) {
                val cardView: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.card_resource,
                    parent,
                    false
                )
                viewHolder = ResourceCardViewHolder(cardView)

            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_base_paging_list_empty,
                    parent,
                    false
                )
                viewHolder = EmptyViewHolder(view)
            }
            return viewHolder
        }

        /**
         * Binding happens only while the fragment is still referenced and added; otherwise the
         * recycled view keeps its previous content.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            Timber.d("Binding view for position: %s", position)
            if (getItemViewType(position) == 1) {
                val fragment = fragmentRef.get()
                if (fragment != null && fragment.isAdded) {
                    val displayable = items[position]
                    Timber.d("Displayable for binding: %s", displayable)
                    val viewHolder = holder as ResourceCardViewHolder

                    // A card can only be populated by a base fragment that is attached to an activity
                    val card = DisplayableCard.from(displayable)
                    // isAssignableFrom also accepts subclasses, so any BaseFragment descendant
                    // qualifies.
                    val isBaseFragment = BaseFragment::class.java.isAssignableFrom(fragment.javaClass)
                    val isFragmentActivityNull = fragment.activity == null
                    // Populating needs a BaseFragment subclass with an activity, as well as a
                    // non-null card.
                    val canPopulate = isBaseFragment && !isFragmentActivityNull
                    if (!canPopulate) {
                        Timber.w(
                            "Cannot initialize brightpoint resource displayable view populator, isBaseFragment: " +
                                isBaseFragment + " fragmentClass: " + fragment.javaClass.name +
                                " isFragmentActivityNull:" + isFragmentActivityNull
                        )
                    }
                    // The binder is made only when both checks pass and DisplayableCard.from gave
                    // a card; with no binder, none of the card setup or click handling below runs.
                    val populator =
                        if (canPopulate && card != null) LoyaltyItemBinder(viewHolder, card, fragment) else null

                    if (populator != null && card != null) {
                        val cardBase = ThemeHolder.ThemeColor.cardBase

                        // Reset the card before filling it
                        val cardHolder = populator.holder
                        cardHolder.title.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.subtitle.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.hide(cardHolder.siteDetails)
                        cardHolder.address.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.distance.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.title.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.pointsText.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.pointsLabel.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.statusText.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.expiry.apply {
                            text = null
                            visibility = View.GONE
                        }
                        cardHolder.hide(cardHolder.rewardButton)
                        cardHolder.hide(cardHolder.rewardBadge)
                        cardHolder.hide(cardHolder.pointsIcon)
                        cardHolder.hide(cardHolder.expiryLabel)
                        cardHolder.hide(cardHolder.optInButton)
                        cardHolder.hide(cardHolder.optInProgress)
                        populator.holder.resourceImage.visibility = View.VISIBLE

                        val imageView = populator.holder.resourceImage
                        // The placeholder background uses the theme's cardBase colour, so the
                        // image area is filled while the image loads or when there is none.
                        val imageTheme = (imageView.context.applicationContext as WhiteLabelApplication)
                            .appCache.configuration.themeHolder
                        imageView.setBackgroundColor(imageTheme.getColour(cardBase))

                        // Size the image to the screen width and the configured aspect ratio
                        val cardFragment = populator.fragmentRef.get()
                        val windowManager =
                            populator.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val point = Point()
                        windowManager.defaultDisplay.getSize(point)
                        var width = point.x
                        if (cardFragment != null) {
                            width = (width - cardFragment.resources.getDimension(R.dimen.list_padding) * 2.0f).toInt()
                        }
                        val height = width / populator.application.appCache.configuration.cardAspectRatio
                        val layoutParams = populator.holder.resourceImage.layoutParams
                        // If the view has no layout params yet, the computed height is dropped and
                        // the image keeps its layout height.
                        if (layoutParams != null) {
                            layoutParams.height = height.toInt()
                        }

                        // Asks for nearby sites with a count of 1 and uses the first result's
                        // linked site; when none is found, the site already attached to the card
                        // is used.
                        val nearbyItems = card.getNearbySites(
                            1,
                            populator.application.appCache.getSites(),
                            populator.application.getLastLocation()
                        )
                        val site: Site? = if (nearbyItems.isNotEmpty()) {
                            nearbyItems[0].linkedSite()
                        } else {
                            card.site
                        }
                        var name: String? = card.name
                        // A site card with a resolved site takes that site's location; every other
                        // card uses its own location for the distance.
                        val location = if (card.isSite && site != null) site.location else card.location
                        val cardApp = populator.application
                        val distance = LocationUtils.getDistanceFor(cardApp, location)
                        // The distance text is the distance followed by a space and the unit; with
                        // no distance it stays null and bindOptionalText hides that field.
                        val distanceText = if (distance != null) {
                            distance + " " + LocationUtils.getDistanceUnit(cardApp)
                        } else {
                            null
                        }
                        val resources = populator.application.resources
                        val description: String?
                        val expiryText: String?
                        val imageUri: String?
                        val addressText: String?
                        if (card.isOffer) {
                            val offer = card.item as Offer
                            imageUri = offer.imageUri
                            // An offer with no site gets an empty address string instead of a
                            // null.
                            addressText = if (site != null) {
                                AddressHelper.buildAddress(
                                    populator, site,
                                    Arrays.asList(*resources.getStringArray(R.array.CardAddressFields))
                                )
                            } else {
                                ""
                            }
                            description = offer.description
                            val end = offer.end
                            expiryText = if (end != null) LoyaltyItemBinder.formatDate(populator.application, end) else null
                        } else if (card.isLoyaltyScheme) {
                            val scheme = card.item as LoyaltyScheme
                            imageUri = scheme.cardImageUrl
                            description = scheme.description
                            // Saved schemes get their opt-in set up here, and then again at the
                            // end of binding, because that later call covers all non-site cards.
                            if (card.isSaved && cardFragment != null && cardFragment.isAdded) {
                                Timber.d("Setting up opt in for saved item")
                                populator.setupOptIn(cardFragment)
                                Timber.d("Set up opt in for saved item")
                            }
                            addressText = AddressHelper.buildAddress(
                                populator, site,
                                Arrays.asList(*resources.getStringArray(R.array.CardAddressFields))
                            )
                            val end = scheme.end
                            val expiryDate = scheme.expiryDate
                            // The scheme's end date is preferred; a scheme with no end but with an
                            // expiryDate shows that instead, and with neither there is no expiry
                            // text.
                            expiryText = if (end != null) {
                                LoyaltyItemBinder.formatDate(populator.application, end)
                            } else if (expiryDate != null) {
                                LoyaltyItemBinder.formatDate(populator.application, expiryDate)
                            } else {
                                null
                            }
                        } else if (card.isSite && site != null) {
                            imageUri = site.imageUrl
                            addressText = AddressHelper.buildAddress(
                                populator, site,
                                Arrays.asList(*resources.getStringArray(R.array.CardAddressFields))
                            )
                            expiryText = null
                            // A site card leaves the name null, so bindOptionalText hides its title.
                            name = null
                            description = ""
                        } else {
                            expiryText = null
                            description = ""
                            imageUri = null
                            addressText = ""
                        }
                        try {
                            // SVG URLs are loaded with the application context; other images load
                            // through the fragment only while it is still referenced, and
                            // otherwise they are not loaded.
                            if (imageUri != null && imageUri != "") {
                                if (StringUtils.isSvg(imageUri)) {
                                    ImageLoader.loadUrlImageFromContext(
                                        populator.holder.resourceImage.context.applicationContext,
                                        ImageLoader.createGlideUrl(populator.application.getImageBaseUrl(), UrlUtils.encode(imageUri)),
                                        populator.holder.resourceImage
                                    )
                                } else if (cardFragment != null) {
                                    ImageLoader.loadUrlImageForFragment(
                                        cardFragment,
                                        ImageLoader.createGlideUrl(populator.application.getImageBaseUrl(), UrlUtils.encode(imageUri)),
                                        populator.holder.resourceImage
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            Timber.w(e, "Exception thrown while trying to load displayable image")
                        }

                        // Translucent cards are drawn without elevation
                        val cardTheme = (populator.holder.card.context.applicationContext as WhiteLabelApplication)
                            .appCache.configuration.themeHolder
                        // A cardBase colour with alpha below 255 (for example 200) makes the card
                        // flat with no elevation, unless the aspect ratio check below overrides
                        // this.
                        var flatCard = Color.alpha(cardTheme.getColour(cardBase)) < 255
                        // With an aspect ratio of 1.0 or less, the info block is moved from below
                        // the image to the image's bottom edge, overlapping it, and the card keeps
                        // its elevation.
                        if (populator.application.appCache.configuration.cardAspectRatio <= 1.0) {
                            val infoParams = populator.holder.infoLayout.layoutParams as RelativeLayout.LayoutParams
                            infoParams.removeRule(RelativeLayout.BELOW)
                            infoParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.card_resource_iv)
                            populator.holder.infoLayout.layoutParams = infoParams
                            flatCard = false
                        }
                        if (flatCard) {
                            populator.holder.card.cardElevation = 0.0f
                        }
                        UiHelper.bindOptionalText(populator.holder.title, name, true)
                        UiHelper.bindOptionalText(populator.holder.subtitle, description, true)
                        UiHelper.bindOptionalText(populator.holder.address, addressText, true)
                        UiHelper.bindOptionalText(populator.holder.distance, distanceText, true)
                        UiHelper.bindOptionalText(populator.holder.expiry, expiryText, true)
                        val expiryLabel = populator.holder.expiryLabel
                        // The expiry label keeps its existing text but is shown only when there is
                        // expiry text.
                        UiHelper.bindOptionalText(
                            expiryLabel,
                            if (expiryText != null) expiryLabel.text.toString() else null,
                            true
                        )
                        if (!populator.displayable.isSite && cardFragment != null && cardFragment.isAdded) {
                            populator.setupOptIn(cardFragment)
                        }
                    }

                    if (populator != null) {
                        holder.itemView.setOnClickListener(ItemClickListener(fragmentRef, displayable))

                        // Set the name of the shared transition on the card image
                        val transitionName = displayable.key() + position
                        if (AppUtils.supportsTransitions()) {
                            populator.holder.resourceImage.transitionName = transitionName
                        } else {
                            Timber.w("Cannot set transition name as API level below lollipop")
                        }
                        val app = fragment.whiteLabelApplication
                        // The site details area is shown only when the configuration preference is
                        // true; it defaults to false, and the title is then limited to one line.
                        if (app != null && app.appCache.configuration.preferences.getBoolean("siteDetailsEnabled", false)) {
                            populator.holder.siteDetails.visibility = View.VISIBLE
                            populator.holder.title.setLines(1)
                        }
                        // Only offers flagged as reward offers get a reward button listener; for
                        // all other cards none is set here.
                        val onClickListener = if (displayable.isOffer) {
                            (displayable.item as Offer).takeIf { it.isRewardOffer }
                                ?.let {
                                    val imageView = holder.itemView.findViewById<View>(R.id.card_resource)
                                    RewardClickListener(fragment, displayable, imageView)
                                }
                        } else {
                            null
                        }
                        onClickListener?.apply {
                            populator.holder.rewardButton.setOnClickListener(this)
                        }
                    }
                }
            }
            Timber.d("Bound view for position: %s", position)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        }

        /**
         * On click listener to click on a view item.
         */
        class ItemClickListener(
            val fragmentRef: WeakReference<BasePagingListFragment>,
            val item: DisplayableCard
        ) :
            View.OnClickListener {
            /**
             * If the fragment has already been collected, the click is ignored.
             */
            override fun onClick(v: View) {
                val fragment = fragmentRef.get()
                fragment?.onItemClick(item, v)
            }
        }

        class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    companion object {
        /**
         * Built from this base class's name, so every subclass stores its list state under the
         * same Bundle key.
         */
        val listStateKey = BasePagingListFragment::class.java.simpleName + ".listState"
    }
}
