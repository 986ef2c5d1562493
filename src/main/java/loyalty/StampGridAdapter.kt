/*
 * Turns the shared stamp list into grid cells for LoyaltyStampView. Until layoutGrid sets ready it
 * reports one cell showing a placeholder; after that each cell loads its stamp image at the column
 * size, greys uncollected stamps, writes an accessibility description and, for collected stamps
 * that are not auto-triggered, attaches a click listener that forwards to the view's action
 * handler. In single-image mode there is only one cell, whose image URL carries the current tier
 * and segment count.
 */
package loyalty

import app.accessibility.CardDescriptionBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import java.lang.ref.WeakReference
import ref.ValueHolder
import timber.log.Timber
import urls.UrlUtils

class StampGridAdapter(
    private val inflater: LayoutInflater,
    private val stamps: List<Stamp>,
    private val stampView: LoyaltyStampView,
    private val segmented: Boolean,
    private val singleImage: Boolean,
    var tierIndex: Int,
    var lastSegment: Int,
) : BaseAdapter() {
    /**
     * ready, numColumns, columnWidth and imageHeight keep their defaults until layoutGrid sets
     * them; while ready is false getView shows only the placeholder and does not use the sizes.
     */
    var ready = false
    var numColumns = 0
    var columnWidth = 0
    var imageHeight = 0
    var totalValue = 0
    var totalShow = 0
    /**
     * Only its context is used here, to look up the stamp strings.
     */
    private val stampStrings: CardDescriptionBinder = CardDescriptionBinder(inflater.context, 1)
    /**
     * Shared by all cells; getView reassigns it at the start of every call, so it always refers to
     * the cell being bound.
     */
    private lateinit var viewHolder: ViewHolder

    @Synchronized
    override fun getCount(): Int {
        // One cell either way: the placeholder before layout, or the one combined image in
        // single-image mode.
        if (!ready || singleImage) {
            return 1
        }
        val count = stamps.size

        Timber.d("getting count:$count")
        return count
    }

    override fun getItem(position: Int): Any {
        return stamps[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(
        position: Int,
        view: View?,
        parent: ViewGroup,
    ): View {
        var v = view
        if (v == null) {
            Timber.d("Inflating simple stamp item")
            v = inflater.inflate(R.layout.loyalty_stamp_template_simple_item, null)
            viewHolder = ViewHolder(v)
            v.tag = viewHolder
        } else {
            Timber.d("Getting stamp view, already exists, trying to check parent to remove view if exists")
            // A recycled view is detached from any parent it still has before it is rebound and
            // returned.
            val parent = v.parent
            val vg = parent as? ViewGroup
            vg?.removeView(v)
            viewHolder = v.tag as ViewHolder
        }

        val imageView = viewHolder.imageView
        if (!ready) {
            ImageLoader.loadResourceImageFromContext(inflater.context.applicationContext, R.drawable.placeholder_stamps, imageView)
        } else if (position < stamps.size) {
            val stamp = stamps[position]

            Timber.i("iv; width = ${imageView.width} height = ${imageView.height}")

            viewHolder.collected = stamp.collected
            // The callback gets this same holder, so the URL rewrites below are visible through
            // it.
            val imageUrlObj = ValueHolder<String>()
            imageUrlObj.value = stamp.imageUrl
            val target = StampImageCallback(imageUrlObj, this, viewHolder.imageView)

            val imageUrl = imageUrlObj.value

            if (imageUrl != null) {
                Timber.d("Stamp image url:$imageUrl")
                val loadUrlWidth = columnWidth
                val loadUrlHeight = imageHeight
                val fragment = stampView.hostRef.get()
                if (fragment != null) {
                    if (segmented) {
                        if (singleImage) {
                            // The single stamp image is requested per segment
                            val baseUrl = imageUrlObj.value

                            val tier = tierIndex
                            val seg = lastSegment

                            val baseUrlNoToken = UrlUtils.baseImageUrl(baseUrl)
                            // Worked example: tier 0 with 5 segments gives
                            // segment=1&segmentTotal=6; tier 2 with 5 segments gives
                            // segment=3&segmentTotal=5.
                            val tierStr = if (tier == 0) (tier + 1).toString() else (tier + 1).toString()
                            val segStr = if (tier == 0) (seg + 1).toString() else seg.toString()

                            // When the base URL cannot be derived, the stamp's own URL is used
                            // unchanged.
                            imageUrlObj.value =
                                if (baseUrlNoToken != null && tierStr != null && segStr != null) {
                                    val baseSegUrl = "&segment=$tierStr&segmentTotal=$segStr"
                                    baseUrlNoToken + baseSegUrl
                                } else {
                                    baseUrl
                                }

                            val resizableUrl = ImageLoader.createGlideUrl(fragment.whiteLabelApplication.getUserAgent(), imageUrlObj.value)
                            ImageLoader.loadUrlImageForFragmentResized(fragment, resizableUrl, loadUrlWidth, loadUrlHeight, viewHolder.imageView)
                        } else {
                            // Each cell asks for the image scaled by 1/numColumns, so 4 columns
                            // request a 0.25 scale.
                            val variant = UrlUtils.scaledImageUrl(imageUrlObj.value, 1.0 / numColumns)
                            imageUrlObj.value = variant
                            val resizableUrl = ImageLoader.createGlideUrl(fragment.whiteLabelApplication.getUserAgent(), imageUrlObj.value)
                            ImageLoader.loadUrlImageIntoTargetResized(fragment, resizableUrl, loadUrlWidth, loadUrlHeight, target)
                        }
                    } else {
                        val resizableUrl = ImageLoader.createGlideUrl(fragment.whiteLabelApplication.getUserAgent(), imageUrlObj.value)
                        ImageLoader.loadUrlImageIntoTargetResized(fragment, resizableUrl, loadUrlWidth, loadUrlHeight, target)
                    }

                    // The single image and collected stamps stay in colour; only uncollected
                    // stamps in a per-stamp grid are greyed.
                    if (singleImage) {
                        UiHelper.setGrayscale(imageView, false)
                    } else if (viewHolder.collected) {
                        UiHelper.setGrayscale(imageView, false)
                    } else {
                        UiHelper.setGrayscale(imageView, true)
                    }
                }
            }

            Timber.d("Stamp collected: ${stamp.collected} auto trigger: ${stamp.autoTrigger}")
            // Reset on every bind because views are recycled; otherwise a reused cell could keep
            // an earlier stamp's listener.
            if (stamp.collected && !stamp.autoTrigger) {
                imageView.setOnClickListener(StampClickListener(stamp, stampView))
            } else {
                imageView.setOnClickListener(null)
            }

            val collected = stamp.collected
            val autoTrigger = stamp.autoTrigger
            val rewardName = stamp.rewardName
            val context = stampStrings.context
            val stampText = StringUtils.getString(context, if (collected) R.string.EE_STAMP_COLLECTED else R.string.EE_STAMP)
            // For a collected, manually claimed stamp with a reward name, the description is the
            // collected text, then the click-to-collect text with the reward name, then the
            // confirmation message, each joined by a space; otherwise it is only the stamp text.
            val collectText = if (!autoTrigger && collected && rewardName != null) {
                " " + String.format(StringUtils.getString(context, R.string.EE_AH_CLICK_TO_COLLECT), rewardName)
            } else {
                ""
            }
            val confirmationText = if (!autoTrigger && collected && rewardName != null) {
                " " + StringUtils.getString(context, R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_MESSAGE)
            } else {
                ""
            }
            val contentDescription = String.format("%s%s%s", stampText, collectText, confirmationText)

            imageView.contentDescription = contentDescription
        }

        return v
    }

    /**
     * Holds the stamp and the view weakly, so a tap after either is collected does nothing; being
     * inner, it reads the adapter's current tier.
     */
    private inner class StampClickListener(stamp: Stamp, simpleStampView: LoyaltyStampView) : View.OnClickListener {
        private val stampRef: WeakReference<Stamp> = WeakReference(stamp)
        private val stampViewRef: WeakReference<LoyaltyStampView> = WeakReference(simpleStampView)

        override fun onClick(view: View) {
            Timber.d("onClick!")

            val stamp = stampRef.get() ?: return
            val stampView = stampViewRef.get() ?: return

            Timber.d("Handling simple stamp view on click now...")
            // The tier as last set on the adapter when the tap happens, not the value at bind
            // time.
            val tierIndex = tierIndex
            val ref = stampView.actionHandlerRef

            // No handler set, or a handler already collected, means the tap is ignored.
            if (ref != null) {
                val handler = ref.get()
                if (handler != null) {
                    Timber.d("Calling action handler for tier reward collection...")
                    handler.onStampCollected(stamp, tierIndex)
                }
            }
        }
    }

    /**
     * Caches the cell's image view in the view tag so recycled cells skip findViewById; collected
     * is copied from the stamp on each bind.
     */
    private class ViewHolder(view: View) {
        val imageView: ImageView = view.findViewById(R.id.loyalty_stamp_template_simple_item_iv)
        var collected = false
    }
}
