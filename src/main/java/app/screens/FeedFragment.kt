/*
 * Shows the cached hero images as a one-column list of image cards, and refills the list whenever
 * the application cache reports an update. onCreate measures the screen width and subscribes a
 * cache listener, which onDestroy removes. onViewCreated builds the RecyclerView with a
 * FeedAdapter over the fragment's own heroImages list, plus a border decoration. reloadHeroImages
 * copies the cache's images into that same list object and notifies the adapter, so the adapter
 * never keeps a separate copy. The adapter sizes each card from the screen width and the
 * configured aspect ratio, then loads its image through Glide.
 */
package app.screens

import app.verification.VerificationCallback
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.content.HeroBorderDecoration
import com.bumptech.glide.load.model.GlideUrl
import timber.log.Timber
import urls.UrlUtils
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.AppCache
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomGridLayoutManager
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageBorder
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageScreen
import java.lang.ref.WeakReference

class FeedFragment : BaseFragment() {

    private var feedView: RecyclerView? = null
    private var itemDecoration: HeroBorderDecoration? = null
    /**
     * Display width in pixels, set in onCreate. FeedAdapter copies it in its constructor, so it
     * must be set before onViewCreated creates the adapter.
     */
    private var screenWidth: Int = 0
    /**
     * Key of the DisplayAttributes in the arguments bundle, for example
     * "app.screens.FeedFragment.dispAttributes". Callers read it through keyDisplayAttributes.
     */
    private val argumentsKey = FeedFragment::class.java.name + ".dispAttributes"

    /** Told the outcome of a verification asked for from a gated feed tile. */
    @JvmField
    val verificationCallback = VerificationCallback(this, 0)
    val keyDisplayAttributes: String get() = argumentsKey

    /**
     * Shared by reference with FeedAdapter. reloadHeroImages clears and refills this list in
     * place, and the adapter reads it on every bind.
     */
    private val heroImages = ArrayList<HeroImage>()
    /**
     * lateinit, so onDestroy depends on onCreate having created it.
     */
    private lateinit var displayableCacheObserverAdapter: AppCache.AppStateListener

    @Override
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        openingAttributes =
            BundleUtils.orEmpty(arguments).getParcelable<DisplayAttributes>(argumentsKey)

        // Measures the whole display once. Cards are sized from this width, not from the
        // RecyclerView's own measured width.
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getSize(size);
        screenWidth = size.x

        // This observer is added in onCreate and removed in onDestroy.
        displayableCacheObserverAdapter = object : AppCache.AppStateListener() {
            override fun onCacheUpdated() {
                reloadHeroImages()
            }
        }

        // Subscribe to updates
        whiteLabelApplication.appCache.addListener(displayableCacheObserverAdapter)
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activity_feed, container, false)
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and dropping feedView releases the destroyed view hierarchy. If
        // the view is created again, onViewCreated builds a fresh adapter.
        feedView?.run {
            adapter = null
            feedView = null
        }
    }

    @Override
    override fun onResume() {
        super.onResume()
        // Reloads on every resume. Then, if the home screen has a default hero key, that key is
        // marked as selected in the host's bottom menu.
        reloadHeroImages()

        var key = HeroImageUtils.getDefaultHeroImageKey(HeroImageScreen.HOME, whiteLabelApplication)
        if (null != key && key.isNotEmpty()) {
            // The host activity must be a WhiteLabelMainActivity, or this cast throws.
            val currentActivity: WhiteLabelMainActivity = activity as WhiteLabelMainActivity
            currentActivity.bottomMenuOrDefault.setSelectedKey(key)
        }
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        whiteLabelApplication.appCache.removeListener(displayableCacheObserverAdapter)
    }

    /**
     * Refills the list in place rather than replacing it, because FeedAdapter holds this same
     * object. notifyDataSetChanged then rebinds every card. With no view, only the list is
     * updated.
     */
    fun reloadHeroImages() {
        heroImages.clear()
        heroImages.addAll(whiteLabelApplication.appCache.heroImages)
        feedView?.adapter?.notifyDataSetChanged()
    }

    /**
     * The list is not copied, so it always shows the fragment's current heroImages. The fragment
     * is held through a WeakReference, which is why onCreateViewHolder must cope with it being
     * gone. screenWidth is copied once at construction.
     */
    class FeedAdapter(
        myDataset: List<HeroImage>,
        fragment: FeedFragment
    ) : RecyclerView.Adapter<FeedAdapter.HeroViewHolder>() {

        private val heroImages: List<HeroImage> = myDataset
        @JvmField
        val fragmentRef = WeakReference<FeedFragment>(fragment)
        private val screenWidth: Int = fragment.screenWidth

        class HeroViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            @JvmField
            val heroView: View = view
        }

        // Sizes the image of each new card to the screen width, keeping the configured aspect ratio.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeroViewHolder {
            // create a new view
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_activity_feed_hero, parent, false)

            // If the fragment has already been collected, the card keeps the height from its
            // layout.
            val frag: FeedFragment? = fragmentRef.get()
            if (null != frag) {
                // retrieve the image border width
                val imageBorder = ImageBorder(
                    parent.context,
                    frag.whiteLabelApplication.appCache.configuration.imageBorderWidth
                )

                val aspectRatio: Double = frag.whiteLabelApplication.appCache.configuration.heroAspectRatio
                // Example: screenWidth 1080, border width 16 and ratio 2.0 give imageWidth 1048
                // and a height of 524.0, which toInt below truncates to 524.
                val imageWidth = (screenWidth - (imageBorder.width * 2)) // A margin/border on both sides
                val aspectPixelsHeight = imageWidth / aspectRatio
                Timber.d(
                    "AspectPixelsHeight: " + aspectPixelsHeight +
                            " for width: " + screenWidth +
                            " with border (x2): " + (2 * imageBorder.width) +
                            " having ratio: " + aspectRatio
                )

                // Correct image size, correct border
                val imageParams: ViewGroup.LayoutParams? =
                    view.findViewById<AspectRatioPointedImageView>(R.id.card_resource_iv).layoutParams
                // The height is written into the layout params before the view is attached, so the
                // first layout pass already uses it. The width is left as the layout defines it.
                imageParams?.height = aspectPixelsHeight.toInt()
            }

            return HeroViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: HeroViewHolder, position: Int) {
            // position indexes the shared list. It stays in step as long as every change to that
            // list is followed by notifyDataSetChanged, as reloadHeroImages does.
            val heroImage = heroImages[position]

            // Create click listener
            val clickListener = ItemClickListener(this, heroImage, viewHolder, 0)
            val imageView = viewHolder.view.findViewById(R.id.card_resource_iv) as AspectRatioPointedImageView

            // The image URL is normalised by UrlUtils and then wrapped in a GlideUrl for loading.
            ImageLoader.loadUrlImageFromContext(
                viewHolder.view.context,
                GlideUrl(UrlUtils.normalize(heroImage.imageUrl)),
                imageView
            )

            // Set listener for clicking on the imageHolder view
            viewHolder.view.setOnClickListener(clickListener)

            UiHelper.bindHeroImage(imageView, heroImage)
        }

        private fun itemClickListener(
            heroImage: HeroImage
        ) = View.OnClickListener { view ->
            // handle clicking ...
        }

        override fun getItemCount() = heroImages.size
    }

    /**
     * Runs on each view creation. It sets up a single-column CustomGridLayoutManager, a new
     * FeedAdapter over heroImages, and one border decoration.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Grab reference to list
        feedView = view.findViewById(R.id.feed)

        // setup list
        val currentList = feedView!!
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring itself on updates.
        currentList.setHasFixedSize(true)
        val layoutManager = CustomGridLayoutManager(
            (activity as WhiteLabelMainActivity),
            1
        )
        currentList.layoutManager = layoutManager

        val adapter = FeedAdapter(heroImages, this)

        currentList.adapter = adapter
        feedView = currentList

        // itemDecoration survives onDestroyView. On a recreated view the old instance is removed
        // first (nothing happens if the new RecyclerView lacks it), then replaced by a new one.
        val oldItemDecoration = itemDecoration
        if (oldItemDecoration != null) {
            currentList.removeItemDecoration(oldItemDecoration)
        }

        if (whiteLabelApplication != null) {
            itemDecoration = HeroBorderDecoration(
                whiteLabelApplication,
                whiteLabelApplication.appCache.configuration.imageBorderWidth
            )
            feedView?.addItemDecoration(itemDecoration!!)
        }

    }
}
