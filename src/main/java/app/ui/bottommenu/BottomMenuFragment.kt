/*
 * Builds a row of bottom menu items, one per hero image, and tracks which item is selected.
 * setItems clears and rebuilds the row from a sorted list and gives each item an ItemClickListener
 * built from this fragment and that item. On the first fill it also selects the first item and
 * runs that item's click. Every click, whether from a view or from selectHero, goes through
 * handleItemClick. That method offers the hero to the registered listeners before it moves the
 * selection. The items list and selectedKey are shared state, and most methods that use them are
 * @Synchronized on the fragment, though selectHero and handleItemClick are not. The fragment
 * registers itself as its host's bottom menu in onAttach and clears that in onDetach.
 */
package app.ui.bottommenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageScreen
import app.screens.BaseFragment
import app.navigation.WhiteLabelNavigator
import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

class BottomMenuFragment : BaseFragment(), BottomMenuController {

    /**
     * A listener returns true to consume a click. The hero is then not selected, and no listener
     * after it sees the click.
     */
    interface MenuClickListener {
        fun onMenuClick(heroImage: HeroImage): Boolean
    }

    private lateinit var rootView: LinearLayout
    /**
     * Copy-on-write lists let iteration run while another call adds or removes entries.
     */
    private val listeners = CopyOnWriteArrayList<MenuClickListener>()
    private val items = CopyOnWriteArrayList<BottomMenuItem>()
    /**
     * Holds the key of the item that was last marked selected. It is null until an item is
     * selected, and setSelectedKey sets it back to null when its key matches no item.
     */
    private var selectedKey: String? = null

    // The fragment reaches the navigator through its host activity, so none is kept here.
    override fun setNavigator(navigator: WhiteLabelNavigator?) {}

    private fun handleItemClick(item: BottomMenuItem) {
        val heroImage = item.heroImage
        if (listeners.isEmpty()) {
            // no listeners: just select the item
            setSelectedKey(item.key)
        } else {
            // Listeners are tried in reverse, so the one added last gets the first chance to
            // consume the click.
            for (listener in listeners.reversed()) {
                try {
                    if (listener.onMenuClick(heroImage)) return
                } catch (e: Exception) {
                    // a failing listener stops the click handling
                    Timber.d(e, "Exception thrown by listener when handling menu click, stopping menu click handling")
                    return
                }
            }
            // Reached only when no listener consumed the click.
            setSelectedKey(item.key)

            // Selecting the wallet item resets its badge to 0, but only on the path where
            // listeners exist.
            if (heroImage.screen == HeroImageScreen.WALLET) {
                setWalletBadgeCount(0)
            }
        }
    }

    @Synchronized
    override fun isHeroSelected(hero: HeroImage): Boolean {
        return items.firstOrNull { it.heroImage.heroImageKey == hero.heroImageKey }?.isSelected ?: false
    }

    @Synchronized
    override fun setSelectedKey(key: String?) {
        // A null key leaves both the selection and selectedKey untouched. A key that matches no
        // item deselects every item and sets selectedKey to null. Example: with items A, B and C,
        // key B marks only B as selected.
        if (key != null) {
            selectedKey = null
            for (item in items) {
                item.isSelected = item.key == key
                if (item.isSelected) {
                    selectedKey = key
                }
            }
        }
    }

    @Synchronized
    override fun setWalletBadgeCount(count: Int): Boolean {
        // Only the first wallet item receives the count, and the method returns false when the
        // menu has no wallet item.
        return items.filter { it.heroImage.screen == HeroImageScreen.WALLET }.firstOrNull()?.let {
            it.badgeCount = count
            true
        } ?: false
    }

    /**
     * Follows the same path as a tap, so listeners can still consume it; a hero with no matching
     * item is ignored.
     */
    override fun selectHero(hero: HeroImage) {
        items.firstOrNull { it.heroImage.heroImageKey == hero.heroImageKey }?.let {
            handleItemClick(it)
        }
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        (ctx as? MainActivityView)?.setBottomMenu(this)
    }

    override fun onDetach() {
        super.onDetach()
        (activity as? MainActivityView)?.setBottomMenu(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view as LinearLayout
    }

    @Synchronized
    override fun setItems(heroImages: List<HeroImage>) {
        // Updates that arrive while the fragment is not added are dropped and are not replayed
        // later.
        if (!isAdded) {
            Timber.w("Ignoring update as %s is not attached", BottomMenuFragment::class.java.toString())
            return
        }

        rootView.removeAllViews()
        items.clear()

        // HeroImageOrder sets the left-to-right order, and items keeps the same order as the
        // view's children.
        for (heroImage in heroImages.sortedWith(HeroImageOrder())) {
            val item = BottomMenuItem.factory.createItem(rootView.context, heroImage)
            item.setOnClickListener(ItemClickListener(this, item))

            items.add(item)
            rootView.addView(item)
        }

        rootView.requestLayout()
        // A width of 0 with weight 1 splits the row equally among the items.
        items.forEach { it.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f) }
        
        // Select the first item when nothing is selected yet
        if (selectedKey == null && items.isNotEmpty()) {
            val firstItem = items.first()
            selectedKey = firstItem.heroImage.heroImageKey
            setSelectedKey(selectedKey)
            // The item is already marked selected before this call, and listeners may still
            // consume the replayed click.
            handleItemClick(firstItem)
        } else {
            // Re-apply current selection
            setSelectedKey(selectedKey)
        }
    }

    @Synchronized
    override fun selectScreen(screen: HeroImageScreen) {
        // A screen with no matching item produces null, which setSelectedKey ignores, so the
        // current selection stays.
        setSelectedKey(items.firstOrNull { it.heroImage.screen == screen }?.heroImage?.heroImageKey)
    }

    @Synchronized
    override fun getSelectedHero(): HeroImage? {
        return items.firstOrNull()?.heroImage
    }

    override fun removeMenuClickListener(listener: MenuClickListener) {
        listeners.remove(listener)
    }

    override fun addMenuClickListener(listener: MenuClickListener) {
        listeners.add(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout root must be a LinearLayout, because onViewCreated casts the view to one as
        // well.
        return inflater.inflate(R.layout.fragment_b_menu, container, false) as LinearLayout
    }

    override fun setAccessibilityImportance(mode: Int) {
        // Does nothing until the view exists.
        view?.importantForAccessibility = mode
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
