/*
 * Shows one site's details as a RecyclerView list of up to three cards (barcode, description,
 * opening hours), either as a full detail screen or as a sliding bottom-sheet panel. onCreate
 * reads the site, barcode, sliding flag, display attributes and menu key from the arguments.
 * getItems then picks the sections from those fields and shows or hides the chrome. The inner
 * adapter maps each Section's viewType to a holder and binds it from the fragment's site and
 * barcode. slidingFormat is shared state that most methods branch on, and onResume and onPause act
 * as a pair: listener, full screen and brightness tick.
 */
package app.screens

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.LayoutInflater
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.AppCache
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.CardArguments
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceViewHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.RewardCardViewPopulator
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.model.Site
import app.ui.content.BottomSheetHelper
import app.ui.content.DetailViewHolderFactory
import app.ui.content.SpacingItemDecoration
import app.navigation.NavigatorCallbacks
import java.util.ArrayList
import java.util.Collections
import timber.log.Timber

class SiteDetailFragment : BaseDetailFragment<SiteDetailFragment.Item>() {

	/**
	 * Each key is a class name plus a suffix, and callers must store values under these exact
	 * strings for onCreate to find them.
	 */
	companion object {
		@JvmField
		val ARG_SITE = SiteDetailFragment::class.java.name + ".site"
		@JvmField
		val SELECT = SiteDetailFragment::class.java.name + ".select"
		@JvmField
		val ARG_CODE = SiteDetailFragment::class.java.name + ".barcode"
		@JvmField
		val SLIDING_FORMAT = SiteDetailFragment::class.java.name + ".slidingFormat"
		@JvmField
		val TRANSITION_NAME = SiteDetailFragment::class.java.name + ".transitionName"
		@JvmField
		val ARG_DISPLAY_ATTRIBUTES = LoyaltyDetailFragment::class.java.name + ".key.displayAttributes"
		@JvmField
		val ARG_CODE_ENTRY_REQUESTED = SiteDetailFragment::class.java.name + ".codeEntryRequested"
		@JvmField
		val ARG_FOCUS_CODE_ENTRY = SiteDetailFragment::class.java.name + ".focusCodeEntry"
		@JvmField
		val ARG_MENU_KEY = LoyaltyDetailFragment::class.java.name + ".key.menuImageKey"
	}

	/**
	 * Set from ARG_CODE in onCreate; when it is non-null, getItems puts a BARCODE card first.
	 */
	var barcode: String? = null
	/**
	 * Read from SLIDING_FORMAT in onCreate and again in the actionBarHelper getter; it picks the
	 * layout, toolbar state, close button and full-screen handling.
	 */
	var slidingFormat: Boolean = false
	/**
	 * Filled from the arguments only while still null, so a value assigned before onCreate is
	 * kept. getItems, getBackdropUrl and DETAILS binding use it with !!, so it must be set by
	 * then.
	 */
	var site: Site? = null
	/**
	 * Computed in each onResume; onPause posts the delayed tick only when this is true.
	 */
	var maxBrightness: Boolean = false
	/**
	 * Added in onResume and removed in onPause, so reloadOnForeground can only fire while the
	 * screen is resumed.
	 */
	val stateListener = object : AppCache.AppStateListener() {
		override fun onAppForeground() {
			reloadOnForeground()
		}
	}

	/**
	 * Each read also rewrites slidingFormat from the arguments. In sliding mode it yields null;
	 * otherwise it yields the host's resource helper, or null when there is no host.
	 */
	override val actionBarHelper: ContextHelper?
		get() {
			slidingFormat = BundleUtils.orEmpty(arguments).getBoolean(SLIDING_FORMAT, false)

			Timber.d("Populating action bar helper, show sliding format: " + slidingFormat)

			if (slidingFormat) {
				return null
			}

			val host: MainActivityView? = hostActivity
			return host?.getResourceHelper()
		}

	/**
	 * Setup is skipped only when sliding and not filling the width; a sliding panel with
	 * fillContentWidth true still gets it, though onViewCreated then hides the button.
	 */
	override fun setupCloseButton(view: View) {
		if (slidingFormat && !displayAttributes.fillContentWidth) {
			return
		}
		super.setupCloseButton(view)
	}

	/**
	 * A null or blank site name falls back to the localized store-details title.
	 */
	override fun getTitle(): String {
		site?.name?.let {
			if (!StringUtils.isBlank(it)) {
				return it
			}
		}
		return getLocalizedString(R.string.EE_STORE_DETAILS_TITLE)
	}

	/**
	 * Only the full-screen format gets a toggling toolbar.
	 */
	override fun hasToggleToolbar(): Boolean {
		return !slidingFormat
	}

	override fun createAdapter(): SectionAdapter<Item> {
		return SiteDetailAdapter(this)
	}

	/**
	 * One spacing decoration, with its four margins taken from integer resources.
	 */
	override fun createItemDecorations(): List<RecyclerView.ItemDecoration> {
		return Collections.singletonList<RecyclerView.ItemDecoration>(SpacingItemDecoration(
				resources.getInteger(R.integer.card_margin_left),
				resources.getInteger(R.integer.card_margin_right),
				resources.getInteger(R.integer.card_margin_top),
				resources.getInteger(R.integer.card_margin_bottom)))
	}

	/**
	 * View types are Section.viewType values. onBindViewHolder casts holders by section, so each
	 * section must get the holder type created for it here.
	 */
	inner class SiteDetailAdapter(fragment: SiteDetailFragment) : SectionAdapter<Item>(fragment) {

		/**
		 * For example, a DETAILS item yields view type 2.
		 */
		override fun getItemViewType(position: Int): Int {
			val viewType = items.get(position).section.viewType
			Timber.d("Item view type:" + viewType)
			return viewType
		}

		override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			// Reverse lookup of the section by view type; an unmatched type gives null.
			val section = Section.values().find { it.viewType == viewType }
			Timber.d("Creating view holder for:" + section)

			val inflater = LayoutInflater.from(group.context)
			var holder: RecyclerView.ViewHolder

			when (section) {
				Section.DESCRIPTION -> {
					holder = DetailViewHolderFactory.createResourceViewHolder(group)
				}
				Section.DETAILS -> {
					val view = inflater.inflate(R.layout.card_when, group, false)
					holder = DetailViewHolderFactory.DetailViewHolder(view)
				}
				Section.BARCODE -> {
					val view =
						inflater.inflate(R.layout.card_barcode, group, false)
					holder = DetailViewHolderFactory.DetailSubViewHolder(view)
				}
				// An unknown type still returns a holder around an empty View instead of throwing.
				null -> {
					Timber.w("Unknown view type: %d", viewType)
					val view = View(inflater.context)
					holder = DetailViewHolderFactory.DetailViewHolder(view)
				}
			}

			Timber.d("View holder:" + holder)
			return holder
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val section = items.get(position).section
			Timber.d("Binding view holder for position: %s, section: %s", position, section)

			// Binding is skipped, and only logged, when the fragment is gone or no longer added.
			val fragment = fragmentRef.get() as SiteDetailFragment?
			if (fragment == null || !fragment.isAdded) {
				Timber.w("Cannot bind as fragment null or not attached")
			} else {
				when (section) {
					Section.DESCRIPTION -> {
						// This cast relies on onCreateViewHolder having built a resource holder
						// for DESCRIPTION.
						val resourceHolder = holder as ResourceViewHolder

						if (resourceHolder.pullTab.visibility == View.GONE) {
							resourceHolder.pullTab.visibility = View.VISIBLE
						}

						// The populator may be null, hence the safe call. In sliding mode the
						// image is hidden; otherwise tapping the image gets a click listener.
						val populator = RewardCardViewPopulator.create(resourceHolder, DisplayableCard.from(site), fragment)

						if (slidingFormat) {
							populator?.hideImage()
						} else {
							resourceHolder.image.setOnClickListener(PromoSubmitClickListener(this, 3))
						}

						// Tints the image background with the theme's cardBase colour; context
						// must be non-null here.
						resourceHolder.image.setBackgroundColor((this@SiteDetailFragment.context!!.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder.getColour(ThemeHolder.ThemeColor.cardBase))
					}
					Section.DETAILS -> {
						val title = getLocalizedString(R.string.EE_SITE_DETAIL_GROUP_OPENING_HOURS)
						val cardView = holder.itemView
						// Needs a non-null site, as getItems already does.
						val hours = fragment.site!!.openingHours
						val details = fragment.site!!.openingDetails

						cardView.findViewById<TextView>(R.id.invite_name).text = title
						// The extra line is shown only when the opening details are not blank, and
						// it is hidden otherwise so a recycled view does not keep old text.
						if (StringUtils.isBlank(details)) {
							cardView.findViewById<TextView>(R.id.card_when_extra).visibility = View.GONE
						} else {
							cardView.findViewById<TextView>(R.id.card_when_extra).visibility = View.VISIBLE
							cardView.findViewById<TextView>(R.id.card_when_extra).text = details
						}
						cardView.findViewById<TextView>(R.id.card_subtitle).visibility = View.GONE

						// Each day binds a title and three text views from that day's hours; the
						// last argument is false for every weekday row.
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_mon_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_mon),
										cardView.findViewById(R.id.card_when_tv_mon_2),
										cardView.findViewById(R.id.card_when_tv_mon_3)),
								hours.monday, false)
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_tue_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_tue),
										cardView.findViewById(R.id.card_when_tv_tue_2),
										cardView.findViewById(R.id.card_when_tv_tue_3)),
								hours.tuesday, false)
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_wed_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_wed),
										cardView.findViewById(R.id.card_when_tv_wed_2),
										cardView.findViewById(R.id.card_when_tv_wed_3)),
								hours.wednesday, false)
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_thu_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_thu),
										cardView.findViewById(R.id.card_when_tv_thu_2),
										cardView.findViewById(R.id.card_when_tv_thu_3)),
								hours.thursday, false)
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_fri_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_fri),
										cardView.findViewById(R.id.card_when_tv_fri_2),
										cardView.findViewById(R.id.card_when_tv_fri_3)),
								hours.friday, false)
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_sat_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_sat),
										cardView.findViewById(R.id.card_when_tv_sat_2),
										cardView.findViewById(R.id.card_when_tv_sat_3)),
								hours.saturday, false)
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_sun_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_sun),
										cardView.findViewById(R.id.card_when_tv_sun_2),
										cardView.findViewById(R.id.card_when_tv_sun_3)),
								hours.sunday, false)
						// bank holidays are the only row flagged as such
						UiHelper.bindOpeningHours(cardView.findViewById<TextView>(R.id.card_when_tv_ban_title),
								arrayOf<TextView>(cardView.findViewById(R.id.card_when_tv_ban),
										cardView.findViewById(R.id.card_when_tv_ban_2),
										cardView.findViewById(R.id.card_when_tv_ban_3)),
								hours.bankHolidays, true)
					}
					Section.BARCODE -> {
						// The text colour comes from a resource, the format from BarcodeSettings
						// and the inversion from the app configuration. screenCallbacks must be a
						// NavigatorCallbacks or the cast throws.
						UiHelper.bindBarcodeView(holder.itemView, barcode, ContextCompat.getColor(fragment.attachedActivity as WhiteLabelMainActivity, R.color.barcode_text_color), BarcodeSettings.instance().format(), BarcodeTouchListener(fragment),
								fragment.whiteLabelApplication.appCache.configuration.isBarcodeInverted, false, fragment.screenCallbacks as NavigatorCallbacks)
					}
				}
			}
			Timber.d("Binding done for position: %s section: %s", position, section)
		}

		/**
		 * Refreshes the whole list, but only if a BARCODE item is present; otherwise it does
		 * nothing.
		 */
		override fun reloadItems() {
			for (item in items) {
				if (item.section == Section.BARCODE) {
					notifyDataSetChanged()
					break
				}
			}
		}

	}

	/**
	 * Cards appear in a fixed order: barcode, description, then hours. Example: with a null
	 * barcode, a blank description, the name "A" and the preference unset, the result is
	 * [DESCRIPTION, DETAILS].
	 */
	override fun getItems(): List<Item> {
		val list = ArrayList<Item>()
		list.clear()

		Timber.d("Showing sliding format: " + slidingFormat)

		// Sliding mode hides the toolbar and backdrop and stops list scrolling. Only the
		// full-screen branch makes appBarLayout visible.
		if (slidingFormat) {
			if (toolbar != null) {
				toolbar!!.visibility = View.GONE
			}
			if (backdropImage != null) {
				backdropImage!!.visibility = View.GONE
			}

			recyclerView?.scrollingEnabled = false
		} else {
			if (toolbar != null) {
				toolbar!!.visibility = View.VISIBLE
			}
			if (appBarLayout != null) {
				appBarLayout!!.visibility = View.VISIBLE
			}
			if (backdropImage != null) {
				backdropImage!!.visibility = View.VISIBLE
			}
			recyclerView?.scrollingEnabled = true
		}

		if (barcode != null) {
			list.add(Item.of(Section.BARCODE))
		}

		// Throws if no site was supplied.
		val site = site!!
		Timber.d("Site:" + site + " key:" + site.siteKey)
		Timber.d("Site desc:" + site.description)

		// The description card needs either a non-blank description or a non-blank name.
		if (!StringUtils.isBlank(site.description) || !StringUtils.isBlank(site.name)) {
			list.add(Item.of(Section.DESCRIPTION))
		}

		// The preference defaults to true, so the hours show unless the configuration sets it to
		// false.
		if (whiteLabelApplication.appCache.configuration.preferences.getBoolean("detailViewsShowSiteOpeningTimes", true)) {
			list.add(Item.of(Section.DETAILS))
		}

		return list
	}

	/**
	 * Needs a non-null site.
	 */
	override fun getBackdropUrl(): String? {
		return site!!.imageUrl
	}

	/**
	 * Throws if the fragment has no arguments.
	 */
	override fun getTransitionName(): String? {
		val arguments = arguments
		return arguments!!.getString(TRANSITION_NAME)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Timber.d("onCreate()")

		val args = BundleUtils.orEmpty(arguments)

		if (site == null) {
			// fromBundle may return null, in which case site stays null.
			val displayable = CardArguments.fromBundle(args.getBundle(ARG_SITE))
			if (displayable != null) {
				site = displayable.value as Site?
			}
		}

		barcode = args.getString(ARG_CODE)
		slidingFormat = args.getBoolean(SLIDING_FORMAT, false)

		val parcelable = args.getParcelable<DisplayAttributes>(ARG_DISPLAY_ATTRIBUTES)
		val defaults = DisplayAttributes.standard()
		// When no attributes were passed, standard ones are used, so displayAttributes is always
		// set before the view is created.
		displayAttributes = parcelable ?: defaults

		menuItemKey = args.getString(ARG_MENU_KEY)
	}

	override fun onDestroy() {
		super.onDestroy()
		Timber.d("onDestroy()")
	}

	override fun onPause() {
		super.onPause()
		Timber.d("onPause()")

		// Uses the brightness state recorded in the last onResume.
		if (maxBrightness) {
			(attachedActivity as WhiteLabelMainActivity).postDelayedTick()
		}

		// Matches the addListener call in onResume.
		whiteLabelApplication.appCache.removeListener(stateListener)

		// Full screen ends with this screen (onResume enters it again), and the menu shows again.
		if (!slidingFormat && displayAttributes.fillContentWidth) {
			UiHelper.exitFullScreen(attachedActivity as WhiteLabelMainActivity, true)
		}
	}

	override fun onResume() {
		super.onResume()

		// Matches the removeListener call in onPause.
		whiteLabelApplication.appCache.addListener(stateListener)
		Timber.d("onResume()")

		(attachedActivity as WhiteLabelMainActivity).appIndexingHelper.trackSite(DisplayableCard.from(site))

		// a brightness of 1 means the screen is already at full brightness
		val activity = (attachedActivity as WhiteLabelMainActivity).handler.activityRef.get()
		if (activity != null && activity.window != null) {
			// Rounding counts any value of 0.5 or more as full: 0.6 rounds to 1 and gives true,
			// while 0.4 rounds to 0 and gives false.
			maxBrightness = Math.round(activity.window.attributes.screenBrightness) == 1
		} else {
			maxBrightness = false
		}
		(attachedActivity as WhiteLabelMainActivity).cancelTick()

		// Mirrors the exit condition in onPause, so entering and leaving full screen stay paired.
		if (!slidingFormat && displayAttributes.fillContentWidth) {
			UiHelper.enterFullScreen(attachedActivity as WhiteLabelMainActivity)
		}
	}

	/** In sliding format the detail is a panel over the map: the bottom sheet wrapper holds it. */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// This relies on displayAttributes, which onCreate sets before the view is created.
		return if (slidingFormat) BottomSheetHelper.lookup.createBottomSheet(inflater, container, R.layout.fragment_base_detail, displayAttributes)
		else super.onCreateView(inflater, container, savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		Timber.d("onViewCreated()")

		// Posting runs the reveal from the view's message queue instead of during view creation.
		recyclerView.post(RevealRunnable(this, 5))

		if (backdropImage != null) {
			backdropImage!!.setOnTouchListener(object : View.OnTouchListener {
				override fun onTouch(v: View, event: MotionEvent): Boolean {
					// Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP,
					// which reports the header tap. screenCallbacks must implement
					// SiteDetailListener. Other actions return false.
					when (event.action) {
						MotionEvent.ACTION_DOWN -> {
						}
						MotionEvent.ACTION_UP -> {
							(screenCallbacks as SiteDetailListener).onSiteDetailHeaderImageClicked()
						}
						else -> return false
					}

					return true
				}
			})
		}

		// Footer buttons are wired only when the site converts to a displayable card. The
		// secondary listener is attached only if updateFooterButtons left that button visible.
		val displayable = DisplayableCard.from(site)
		if (displayable != null) {
			updateFooterButtons(displayable)

			primaryButton!!.setOnClickListener(PrimaryClickListener(this, 6))
			if (additionalButton.visibility == View.VISIBLE) {
				additionalButton.setOnClickListener(SecondaryClickListener(this, 3))
			}
		}

		val contentContainer = view.findViewById<View>(R.id.content_container)
		// A background outline with clipToOutline clips the children to the rounded shape, radius
		// 64, tinted cardBase.
		val background = UiHelper.createRoundedShapeDrawable(64.0f)
		val themeHolder = (view.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
		background.setTint(themeHolder.getColour(ThemeHolder.ThemeColor.cardBase))
		contentContainer.background = background
		contentContainer.outlineProvider = ViewOutlineProvider.BACKGROUND
		contentContainer.clipToOutline = true

		if (slidingFormat) {
			// A sliding panel has no close button.
			closeButton!!.visibility = View.GONE
		}

		// The footer strip takes the same cardBase colour as the content.
		val strip = footerView
		val footerThemeHolder = (strip.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
		strip.setBackgroundColor(footerThemeHolder.getColour(ThemeHolder.ThemeColor.cardBase))
	}

	/**
	 * Callbacks the host's screenCallbacks is cast to; only the header-image click is called from
	 * here.
	 */
	interface SiteDetailListener {
		fun onSiteDetailHeaderImageClicked()

		fun onSiteDetailBarcodeClicked()

		fun onSiteDetailDescriptionHeightObtained(imageHeight: Float)

		fun onSiteDetailNavigateToSiteClicked(site: Site?)
	}

	/**
	 * Wraps one Section; the adapter reads only its section.
	 */
	class Item(var section: Section) {
		companion object {
			fun of(section: Section): Item {
				return Item(section)
			}
		}
	}

	/**
	 * These values are the RecyclerView view types, and the lookup takes the first match, so they
	 * must stay distinct.
	 */
	enum class Section constructor(val viewType: Int) {
		BARCODE(0),
		DESCRIPTION(1),
		DETAILS(2)
	}

}
