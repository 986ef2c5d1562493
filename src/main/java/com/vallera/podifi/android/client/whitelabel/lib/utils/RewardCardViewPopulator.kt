/*
 * Fills a reward card's views from a DisplayableCard holding an offer, a loyalty scheme or a site.
 * The companion's create checks the fragment and then clears every view in the ResourceViewHolder.
 * It sizes the image from the screen width and the configured aspect ratio, then picks an image
 * URL, a description and a validity or distance line by card kind and binds them. getValidityText
 * turns an expiry date into a date, a day count or a "today" label. The returned populator also
 * serves the message view: hideFields and hideImage collapse parts of the card, and showMessage
 * expands the support text with an animation and posts a line-limiting task.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import urls.UrlUtils
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.Site
import app.screens.BaseFragment
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/** Assists in populating the Card Image view. */
class RewardCardViewPopulator(
    @JvmField val viewHolder: ResourceViewHolder,
    fragment: Fragment
) {
  /**
   * Holds the fragment weakly; create reads it once for image loading and skips fragment-scoped
   * loading when it has been cleared.
   */
  private val fragmentRef: WeakReference<Fragment>
  /**
   * Evaluated during construction; create only constructs when the fragment's activity is
   * non-null, so this cast reads a live activity's application.
   */
  private val application: WhiteLabelApplication =
      fragment.activity?.application as WhiteLabelApplication

  init {
    fragmentRef = WeakReference(fragment)
  }

  companion object {

    /** Creates a reward card view populator. */
    fun create(
        viewHolder: ResourceViewHolder,
        card: DisplayableCard,
        fragment: Fragment
    ): RewardCardViewPopulator? {

      // create returns null unless the fragment is a BaseFragment or a detail screen
      // (BaseDetailFragment) that is currently attached to an activity.
      val isBaseFragment = fragment is BaseFragment || fragment is app.screens.BaseDetailFragment<*>
      val isActivityNull = fragment.activity == null
      // Both conditions must hold; either failing gives a null result and a log line naming the
      // fragment class.
      val canCreate = isBaseFragment && !isActivityNull
      if (!canCreate) {
        Timber.i(
            "Cannot initialize reward card view populator, isBaseFragment: $isBaseFragment" +
                " fragmentClass: ${fragment.javaClass.name} isFragmentActivityNull:$isActivityNull")
      }

      // When null, nothing below runs and the view holder is left exactly as it was.
      val populator = if (canCreate) RewardCardViewPopulator(viewHolder, fragment) else null

      // The reset comes first so that text, visibility and layout rules bound for an earlier card
      // do not carry over into this one.
      populator?.apply {
        // Remove all previously set info
        viewHolder.apply {

          // Remove the content views and re-add as required
          title.apply {
            text = null
            visibility = View.GONE
          }
          subtitle.apply {
            text = null
            visibility = View.GONE
            // Back below the validity row, as the layout places it.
            (layoutParams as RelativeLayout.LayoutParams).addRule(
                RelativeLayout.BELOW, R.id.card_resource_tv_title_validity)
          }
          hide(contentContainer)
          contentText.apply {
            text = null
            visibility = View.GONE
          }
          supportText.apply {
            text = null
            visibility = View.GONE
          }

          // Remove all optional fields
          title.apply {
            text = null
            visibility = View.GONE
          }

          validityText.apply {
            text = null
            visibility = View.GONE
          }

          hide(titleValidityText)
          hide(verifyContainer)

          // Restore what shouldn't be in the foreground
          image.visibility = View.VISIBLE
          // contentContainer was hidden above and is shown again here, so it ends the reset
          // visible.
          contentContainer.visibility = View.VISIBLE
        }

        /*
         * The height of the top of the card is calculated, using the width of the screen and
         * the card aspect ratio.
         */
        val fragment = fragmentRef.get()
        // Only the screen width is used from the display size.
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displaySize = Point()
        windowManager.defaultDisplay.getSize(displaySize)

        // Example: a 1080 px wide screen with an aspect ratio of 2 gives an image height of 540
        // px.
        val aspectRatio = application.appCache.configuration.aspectRatio
        // 100% of the width at a drawable:imageHeight ratio of n
        val aspectPx = displaySize.x / aspectRatio
        Timber.d("AspectPixelsHeight: $aspectPx")

        // Restore the image's aspect height
        viewHolder.image.layoutParams?.height = aspectPx.toInt()

        // The title is always the card name; the other three values are filled per card kind below
        // and stay null when a branch does not set them.
        val title = card.name
        var imageUrl: String? = null
        var description: String? = null
        var validityString: String? = null

        // Checks run in order and only the first matching kind is used; a card of none of these
        // kinds gets an empty description and no image or validity.
        if (card.isOffer) {
          val offer = card.content as Offer
          imageUrl = offer.imageUri
          description = offer.description

          // An offer without an end date leaves validityString null, so no validity row is shown.
          offer.end?.let { validityString = getValidityText(application, it) }
        } else if (card.isLoyaltyScheme) {
          val loyaltyScheme = card.content as LoyaltyScheme
          imageUrl = loyaltyScheme.cardImageUrl
          description = loyaltyScheme.description

          // end wins over expiryDate; with neither, the subtitle is moved below the title because
          // the validity row will stay empty.
          val end = loyaltyScheme.end
          val expiryDate = loyaltyScheme.expiryDate
          if (end != null) {
            validityString = getValidityText(application, end)
          } else if (expiryDate != null) {
            validityString = getValidityText(application, expiryDate)
          } else {
            (viewHolder.subtitle.layoutParams as RelativeLayout.LayoutParams).addRule(
                RelativeLayout.BELOW, R.id.card_resource_tv_title)
          }
        } else if (card.isSite) {
          val site = card.content as Site

          imageUrl = site.imageUrl

          val address = site.address
          // Address parts are joined with ", " and empty parts skipped, e.g. line one "1 High St",
          // no line two, city "Leeds" gives "1 High St, Leeds".
          description = ""

          if (!StringUtils.isEmpty(address.addressLineOne)) {
            description += address.addressLineOne
          }

          if (!StringUtils.isEmpty(address.addressLineTwo)) {
            description += (if (description.isEmpty()) "" else ", ") + address.addressLineTwo
          }

          if (!StringUtils.isEmpty(address.city)) {
            description += (if (description.isEmpty()) "" else ", ") + address.city
          }

          if (!StringUtils.isEmpty(address.postCode)) {
            description += (if (description.isEmpty()) "" else ", ") + address.postCode
          }

          // For a site the validity slot carries the distance plus unit; with no distance it stays
          // null.
          val distance = LocationUtils.getDistanceFor(application, site.location)
          distance?.let {
            validityString = "$it ${LocationUtils.getDistanceUnit(application)}"
          }

          viewHolder.extraContent.visibility = View.GONE
        } else {
          description = ""
        }
        try {
          // A null or empty URL starts no load.
          if (imageUrl != null && "" != imageUrl) {
            // URLs flagged by needsApplicationContext load against the application context; the
            // rest load against the fragment and are skipped if it is gone.
            if (StringUtils.needsApplicationContext(imageUrl!!)) {
              ImageLoader.loadUrlImageWithOption(
                  viewHolder.image.context.applicationContext,
                  ImageLoader.createGlideUrl(
                      application.userAgent, UrlUtils.normalize(imageUrl!!)),
                  viewHolder.image)
            } else if (fragment != null) {
              ImageLoader.loadUrlImageForFragment(
                  fragment,
                  ImageLoader.createGlideUrl(
                      application.userAgent, UrlUtils.normalize(imageUrl!!)),
                  viewHolder.image)
            }
          }
        } catch (ex: Exception) {
          // A failed load is only logged, so the text binding below still runs.
          Timber.w(ex, "Exception thrown while trying to load displayable image")
        }
        UiHelper.bindOptionalText(viewHolder.title, title, true)
        UiHelper.bindOptionalText(viewHolder.subtitle, description, true)
        // Non-site cards show validity in its own row and the expiry title only when there is a
        // validity string; sites instead show the distance in the title-validity row, aligned to
        // the title's start.
        if (!card.isSite) {
          UiHelper.bindOptionalText(viewHolder.validityText, validityString, true)

          viewHolder.titleValidityText.let {
            UiHelper.bindOptionalText(it,
                if (validityString != null) StringUtils.getString(it.context, R.string.EE_EXPIRY_TITLE)
                else null, false)
          }
        } else {
          val params = viewHolder.titleValidityText.layoutParams as RelativeLayout.LayoutParams
          params.addRule(RelativeLayout.ALIGN_START, R.id.card_resource_tv_title)
          viewHolder.titleValidityText.layoutParams = params
          UiHelper.bindOptionalText(viewHolder.titleValidityText, validityString, true)
        }
      }

      return populator
    }

    /**
     * Returns the string for when a card will expire in a convenient, readable format.
     */
    fun getValidityText(context: Context, expiry: Date): String? {
      // Counted from the current time, so the same date yields different text as time passes.
      val millisRemaining = expiry.time - Date().time
      // Has expired
      if (millisRemaining < 0) {
        return null
      }

      // Days left to expiry.
      return if (millisRemaining >= 24L * 60 * 60 * 1000) {
        val daysUntilExpiry = (millisRemaining / (24L * 60 * 60 * 1000)).toInt()
        if (daysUntilExpiry > 7) {
          SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(expiry)
        } else {
          val singleDay = StringUtils.getString(context, R.string.EE_VALIDITY_DAY_LEFT)
          val plural = StringUtils.getString(context, R.string.EE_VALIDITY_DAYS_LEFT)
          if (daysUntilExpiry == 1) {
            "$daysUntilExpiry $singleDay"
          } else {
            "$daysUntilExpiry $plural"
          }
        }
      } else {
        StringUtils.getString(context, R.string.EE_VALIDITY_TODAY)
      }
    }
  }

  /** Hides the image with no replacement. */
  fun hideImage(): RewardCardViewPopulator {
    // Returns this so it can be chained after create.
    viewHolder.image.visibility = View.GONE
    return this
  }

  /** Hides all fields in the content container when using the message view. */
  fun hideFields() {
    // Only these four views are hidden; contentContainer and its other children keep their
    // visibility.
    viewHolder.supportTitle.visibility = View.GONE
    viewHolder.supportText.visibility = View.GONE
    viewHolder.moreButton.visibility = View.GONE
    viewHolder.separator.visibility = View.GONE
  }

  /** Displays the markup inside the content container when using the message view. */
  fun showMessage(message: String?) {

    // A null message skips the expansion, but the line-limiting task below is still posted.
    message?.let {
      viewHolder.contentContainer.visibility = View.VISIBLE
      viewHolder.supportText.text = it
      viewHolder.moreButton.setTextColor(
          ThemeHolder.getThemeHolder(viewHolder.moreButton.context)
              .getColour(ThemeHolder.ThemeColor.primaryDark))
      val supportText = viewHolder.supportText
      // Measure specs, not layout constants: wrapped within the display's width, with no height
      // limit, so a long text measures its full height.
      supportText.measure(
          View.MeasureSpec.makeMeasureSpec(supportText.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
      // The natural height of the text, which becomes the expansion target.
      val targetHeight = supportText.measuredHeight

      // Set the initial height here.
      supportText.layoutParams.height = 1
      // Collapsed to one pixel first so it expands from near nothing up to targetHeight.
      supportText.visibility = View.VISIBLE
      val expandAnimation: Animation = ExpandAnimation(supportText, targetHeight)
      // One millisecond per dp of height: 300 px at density 2 runs for 150 ms.
      expandAnimation.duration = (targetHeight / supportText.context.resources.displayMetrics.density).toInt().toLong()
      viewHolder.supportText.startAnimation(expandAnimation)
    }

    // Posted rather than run now, so it executes later on the UI thread, after the new text has
    // been laid out.
    viewHolder.supportText.post(LimitMessageLinesRunnable(this, message, 7))
  }

  /**
   * Applies a line limit to the support text; the text is not shortened, only its displayed lines.
   */
  fun setMessageMaxLines(maxLines: Int) {
    viewHolder.supportText.maxLines = maxLines
  }
}
