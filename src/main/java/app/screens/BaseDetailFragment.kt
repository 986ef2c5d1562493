package app.screens

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ConfigurableScrollRecyclerView
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.sdk.PodifiSdk
import java.lang.ref.WeakReference

/**
 * Base of the detail screens (loyalty card, points card, site): a backdrop image and toolbar over a
 * list of sections, with a footer holding the card's buttons.
 */
abstract class BaseDetailFragment<T> : Fragment() {

    /** Binds the detail screen's sections; subclasses create and bind the rows. */
    abstract class SectionAdapter<T>(fragment: BaseDetailFragment<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val fragmentRef: WeakReference<BaseDetailFragment<T>> = WeakReference(fragment)
        val application: WhiteLabelApplication = fragment.whiteLabelApplication
        var items: List<T> = emptyList()

        val sections: List<T>
            get() = items

        override fun getItemCount(): Int = items.size

        /** Replaces the sections and redraws them. */
        fun update(newItems: List<T>) {
            items = ArrayList(newItems)
            onItemsChanged()
            notifyDataSetChanged()
        }

        /** Redraws every row, e.g. after a barcode setting changed. */
        fun redrawAll() {
            notifyDataSetChanged()
        }

        open fun onItemsChanged() {}

        open fun reloadItems() {
            notifyDataSetChanged()
        }

        open fun updateMenuItem() {}
    }

    lateinit var recyclerView: ConfigurableScrollRecyclerView
    lateinit var adapter: SectionAdapter<T>
    lateinit var toolbar: Toolbar
    lateinit var backdropImage: ImageView
    lateinit var appBarLayout: AppBarLayout
    lateinit var closeButton: View
    lateinit var footerView: View
    lateinit var primaryButton: Button
    lateinit var additionalButton: Button
    lateinit var saveButtonContainer: View
    lateinit var shareButton: View

    var openingAttributes: DisplayAttributes? = null
    lateinit var displayAttributes: DisplayAttributes
    var menuItemKey: String? = null
    var pendingAnimators: MutableList<WeakReference<ValueAnimator>> = ArrayList()
    var refreshing = false

    var hostActivity: MainActivityView? = null
    var attachedActivity: FragmentActivity? = null
    private var appRef: WhiteLabelApplication? = null

    val whiteLabelApplication: WhiteLabelApplication
        get() = appRef ?: (requireContext().applicationContext as WhiteLabelApplication).also { appRef = it }

    val podifiSdk: PodifiSdk
        get() = whiteLabelApplication.sdk

    /** The navigator, which implements every screen's listener interface. */
    val screenCallbacks: Any?
        get() = hostActivity?.navigator

    open val actionBarHelper: ContextHelper?
        get() = hostActivity?.resourceHelper

    abstract fun createAdapter(): SectionAdapter<T>

    open fun createItemDecorations(): List<RecyclerView.ItemDecoration> = emptyList()

    open fun getItems(): List<T> = emptyList()

    open fun getTitle(): String? = null

    open fun getTransitionName(): String? = null

    open fun getBackdropUrl(): String? = null

    open fun hasToggleToolbar(): Boolean = true

    open fun onCardUpdated(card: DisplayableCard) {}

    open fun onCardClicked(card: DisplayableCard) {}

    open fun onItemDeleted(card: DisplayableCard) {}

    /** The displayed attributes: those set by the screen, else the ones it was opened with. */
    private fun attributes(): DisplayAttributes? =
        if (this::displayAttributes.isInitialized) displayAttributes else openingAttributes

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedActivity = context as? FragmentActivity
        hostActivity = context as? MainActivityView
        appRef = context.applicationContext as? WhiteLabelApplication
    }

    override fun onResume() {
        super.onResume()
        val key = menuItemKey
        // A screen without a menu item ("") leaves the menu's selection as it is.
        if (!key.isNullOrEmpty()) {
            (attachedActivity as? WhiteLabelMainActivity)?.bottomMenuOrDefault?.setSelectedKey(key)
        }
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
        hostActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.base_detail_list)
        toolbar = view.findViewById(R.id.base_detail_toolbar)
        backdropImage = view.findViewById(R.id.base_detail_backdrop)
        appBarLayout = view.findViewById(R.id.base_detail_appbar)
        closeButton = view.findViewById(R.id.close_btn)
        footerView = view.findViewById(R.id.base_detail_footer)
        primaryButton = view.findViewById(R.id.base_detail_primary_button)
        additionalButton = view.findViewById(R.id.base_detail_additional_button)
        saveButtonContainer = view.findViewById(R.id.base_detail_save_container)
        shareButton = view.findViewById(R.id.base_detail_share_button)

        view.transitionName = getTransitionName()
        toolbar.title = getTitle()
        if (hasToggleToolbar()) {
            actionBarHelper?.attachToolbar(toolbar, true)
        }
        val backdropUrl = getBackdropUrl()
        if (!backdropUrl.isNullOrEmpty()) {
            Glide.with(this).load(backdropUrl).into(backdropImage)
        }
        setupCloseButton(closeButton)

        recyclerView.layoutManager = LinearLayoutManager(view.context)
        for (decoration in createItemDecorations()) {
            recyclerView.addItemDecoration(decoration)
        }
        adapter = createAdapter()
        recyclerView.adapter = adapter
        adapter.update(getItems())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        for (ref in pendingAnimators) {
            ref.get()?.cancel()
        }
        pendingAnimators.clear()
    }

    /** Shows the close button, which closes the screen, when the attributes enable it. */
    open fun setupCloseButton(view: View) {
        val attrs = attributes()
        view.visibility = if (attrs == null || attrs.showCloseBar) View.VISIBLE else View.GONE
        view.setOnClickListener { activity?.onBackPressed() }
    }

    /**
     * Shows the footer buttons that fit the card: "navigate" for a site; "save" (the save area with
     * the primary button) while a loyalty card or offer is not in the wallet.
     */
    fun updateFooterButtons(card: DisplayableCard?) {
        if (!this::footerView.isInitialized) return
        additionalButton.visibility = View.GONE
        if (card == null) {
            footerView.visibility = View.GONE
            return
        }
        footerView.visibility = View.VISIBLE
        if (card.isSite) {
            saveButtonContainer.visibility = View.VISIBLE
            primaryButton.text = getLocalizedString(R.string.screens_navigate)
        } else {
            saveButtonContainer.visibility = if (card.isInWallet()) View.GONE else View.VISIBLE
            primaryButton.text = getLocalizedString(R.string.screens_save)
        }
    }

    /** Gives the last section enough height that the footer never covers content. */
    fun adjustFooterHeight() {
        if (!this::footerView.isInitialized) return
        val padding = if (footerView.visibility == View.VISIBLE) footerView.height else 0
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, padding)
        recyclerView.clipToPadding = false
    }

    /** Lets the sections use the whole width when the attributes ask for it. */
    fun fillContentWidth() {
        val attrs = attributes() ?: return
        if (attrs.fillContentWidth) {
            recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
        }
    }

    fun notifyDatasetChanged() {
        if (this::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    /** Back in the foreground: the rows that depend on time or settings are drawn again. */
    fun reloadOnForeground() {
        if (this::adapter.isInitialized) {
            adapter.reloadItems()
        }
    }

    /** Rebuilds the sections from the current data. */
    fun refreshAdapter() {
        if (this::adapter.isInitialized && isAdded) {
            adapter.update(getItems())
        }
    }

    fun stopSwipeRefreshing() {
        refreshing = false
    }

    fun getLocalizedString(resId: Int): String = whiteLabelApplication.getString(resId)
}
