package app.ui.bottommenu

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.navigation.WhiteLabelNavigator
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageScreen

/**
 * Stands in while no bottom menu is attached: it has no items, selects nothing and never starts,
 * so observers added to its lifecycle are never called.
 */
class EmptyBottomMenu : BottomMenuController {

    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun setNavigator(navigator: WhiteLabelNavigator?) {}

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun setItems(heroImages: List<HeroImage>) {}

    override fun selectScreen(screen: HeroImageScreen) {}

    override fun selectHero(hero: HeroImage) {}

    override fun isHeroSelected(hero: HeroImage): Boolean = false

    override fun setSelectedKey(key: String?) {}

    override fun getSelectedHero(): HeroImage? = null

    override fun setWalletBadgeCount(count: Int): Boolean = false

    override fun addMenuClickListener(listener: BottomMenuFragment.MenuClickListener) {}

    override fun removeMenuClickListener(listener: BottomMenuFragment.MenuClickListener) {}

    override fun setAccessibilityImportance(mode: Int) {}
}
