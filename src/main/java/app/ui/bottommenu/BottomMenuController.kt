package app.ui.bottommenu

import androidx.lifecycle.LifecycleOwner
import app.navigation.WhiteLabelNavigator
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageScreen

/**
 * The main screen's bottom menu: one item per menu hero image, one of them selected.
 */
interface BottomMenuController : LifecycleOwner {

    /** Navigator the menu's screens are opened with. */
    fun setNavigator(navigator: WhiteLabelNavigator?)

    fun setItems(heroImages: List<HeroImage>)

    fun selectScreen(screen: HeroImageScreen)

    fun selectHero(hero: HeroImage)

    fun isHeroSelected(hero: HeroImage): Boolean

    fun setSelectedKey(key: String?)

    fun getSelectedHero(): HeroImage?

    fun setWalletBadgeCount(count: Int): Boolean

    fun addMenuClickListener(listener: BottomMenuFragment.MenuClickListener)

    fun removeMenuClickListener(listener: BottomMenuFragment.MenuClickListener)

    fun setAccessibilityImportance(mode: Int)
}
