/*
 * Builds a grid of loyalty stamps for one scheme and sizes it from the stamp image. The
 * constructor picks one of three display modes from the scheme's stamps-per-row value, inflates
 * the grid, attaches a StampGridAdapter that shares this view's stamp list, and starts loading the
 * stamp image through the host fragment. layoutGrid then fixes the column count and cell sizes and
 * sets the adapter to ready, after which it shows real stamps instead of one placeholder. The host
 * fragment and the action handler are held weakly, so image loads and taps do nothing once they
 * are gone.
 */
package loyalty

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ExpandableHeightGridView
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.StampCollectionState
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import java.lang.ref.WeakReference
import app.screens.LoyaltyDetailFragment
import timber.log.Timber
import urls.UrlUtils

class LoyaltyStampView(private val inflater: LayoutInflater, val scheme: LoyaltyScheme, host: LoyaltyDetailFragment) {
    /**
     * Passed by reference to the adapter, which reads it on every getCount and getView, so changes
     * to this list appear after notifyDataSetChanged.
     */
    val stamps = ArrayList<Stamp>()
    val hostRef: WeakReference<LoyaltyDetailFragment> = WeakReference(host)
    /** Told when the consumer taps a collected stamp to claim its reward. */
    var actionHandlerRef: WeakReference<ActionHandler>? = null
    private var segmented = false
    private var singleImage = false

    /**
     * These three are only assigned when the scheme has loyalty points; otherwise reading view or
     * calling layoutGrid throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: StampGridAdapter
    lateinit var gridView: ExpandableHeightGridView
    lateinit var rootView: View

    /** The stamp grid's root view. */
    val view: View
        get() = rootView

    /** One image stands for all stamps. */
    val singleStampMode: Boolean
        get() = singleImage

    interface ActionHandler {
        fun onStampCollected(stamp: Stamp, tierIndex: Int)
    }

    init {
        Timber.d("LoyaltyStampViewSimple constructor()")

        val loyaltyPoints = scheme.getLoyaltyPoints()

        if (loyaltyPoints != null) {
            val stampsPerRow = scheme.getStampsPerRow()
            val url = scheme.getStampImageUrl()

            // Mode choice: stampsPerRow 4 gives a segmented grid whose image URL is scaled by
            // 0.25; -1 gives one shared image from the base URL; 0 or any other negative value
            // gives an unsegmented grid on the original URL.
            val imageUrl = when {
                stampsPerRow > 0 -> {
                    segmented = true
                    singleImage = false
                    UrlUtils.scaledImageUrl(url, 1.0 / stampsPerRow)
                }
                stampsPerRow == -1 -> {
                    segmented = true
                    singleImage = true
                    UrlUtils.baseImageUrl(url)
                }
                else -> {
                    segmented = false
                    singleImage = false
                    UrlUtils.originalImageUrl(url)
                }
            }

            Timber.d("SetupViews()")

            val view = inflater.inflate(R.layout.loyalty_stamp_template_simple, null)
            gridView = view.findViewById<ExpandableHeightGridView>(R.id.loyalty_stamp_template_simple_grid)

            // The adapter starts with the tier and segment count known now; layoutGrid reads the
            // collection state again so the values are current when layout happens.
            val stampState = StampCollectionState.from(scheme)
            val lastSegment = stampState.totalToShow
            val tier = stampState.tierIndex

            adapter = StampGridAdapter(inflater, stamps, this, segmented, singleImage, tier, lastSegment)
            gridView.setAdapter(adapter)
            gridView.setExpanded(true)
            gridView.setDisableTouchEvents(true)
            gridView.setNumColumns(0)
            rootView = view

            Timber.d("LoyaltyStampViewSimple constructor() - loading image width url: %s", imageUrl)

            val fragment = hostRef.get()
            // Skipped when the fragment is gone or detached, which leaves the adapter on its
            // placeholder. The request always fetches the original image, while the mode-specific
            // imageUrl is handed to the target.
            if (fragment != null && fragment.isAdded) {
                ImageLoader.loadUrlImageIntoTarget(
                    fragment,
                    ImageLoader.createGlideUrl(fragment.whiteLabelApplication.getUserAgent(), UrlUtils.originalImageUrl(scheme.getStampImageUrl())),
                    StampImageTarget(stampsPerRow, this@LoyaltyStampView, imageUrl, host, fragment, ImageSizeCallback(this@LoyaltyStampView, imageUrl))
                )
            }
        }
    }

    /**
     * Integer division: a width of 300 gives 3 columns and 256 gives 4; any width above 1024 gives
     * 1.
     */
    fun calculateColumns(bitmap: Bitmap): Int {
        val columns = if (bitmap.width <= 1024) {
            Timber.d("calculating grid columns now.. bitmap width: ${bitmap.width}")
            1024 / bitmap.width
        } else {
            1
        }
        Timber.d("Grid columns calculation got num columns: $columns")
        return columns
    }

    /**
     * Worked example on a 1080 px wide screen with 4 columns: each cell is 270 px, the grid is
     * 1080 px, and with 3 stamps to show the left padding becomes (1080 - 810) / 2 = 135.
     */
    fun layoutGrid(columns: Int, bitmapWidth: Int, bitmapHeight: Int) {
        val stampState = StampCollectionState.from(scheme)
        val lastSegment = stampState.totalToShow
        val tier = stampState.tierIndex

        val totalToShow = lastSegment

        Timber.d("Total to show: $totalToShow calc grid cols: $columns grid cols: $columns")

        gridView.setNumColumns(columns)
        val resources = inflater.context.resources

        val metrics = resources.displayMetrics
        val imgWidth = metrics.widthPixels / columns
        val gridWidth = imgWidth * columns
        var totalStampWidth = gridWidth

        // With no more stamps than columns, only the stamps' own width counts toward centring, so
        // a short row sits in the middle instead of at the left.
        if (totalToShow <= columns) {
            totalStampWidth = totalToShow * imgWidth
        }

        val p = Rect()
        gridView.selector.getPadding(p)
        val paddingLeft = p.left + p.right

        Timber.d("Selector padding: $paddingLeft gridview padding left: ${gridView.paddingLeft}")

        // Centre the visible stamps horizontally
        val gridPaddingLeft = (metrics.widthPixels - totalStampWidth) / 2
        Timber.d("imgWidth: $imgWidth totalToShow: $totalToShow totalStampWidth: $totalStampWidth widthpixels: ${metrics.widthPixels} grid padding left: $gridPaddingLeft")

        var params = gridView.layoutParams
        // The new MATCH_PARENT params only serve as a holder; their width is replaced by gridWidth
        // below.
        if (params == null) {
            Timber.i("params is null, creating and setting params!")
            params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gridView.layoutParams = params
        }

        Timber.d("Gridview padding left: ${gridView.paddingLeft}")

        params.width = gridWidth
        gridView.columnWidth = imgWidth
        gridView.setPadding(gridPaddingLeft, 0, 0, 0)

        gridView.requestLayout()

        Timber.d("Set up grid parameters, width: $gridWidth padding left: $gridPaddingLeft number of columns: $columns")

        adapter.numColumns = columns
        adapter.columnWidth = imgWidth

        // Keeps the bitmap's aspect ratio at column width: a 200x100 bitmap in a 270 px column
        // gives 135; a zero dimension falls back to a square cell.
        if (bitmapWidth != 0 && bitmapHeight != 0) {
            adapter.imageHeight = imgWidth * bitmapHeight / bitmapWidth
        } else {
            adapter.imageHeight = imgWidth
        }

        // Sizes and segment values are set before the notify, so the rebind switches getCount from
        // the placeholder to the full list using the new dimensions.
        adapter.ready = true
        adapter.tierIndex = tier
        adapter.lastSegment = lastSegment
        adapter.notifyDataSetChanged()
    }
}
