package app.screens

import androidx.fragment.app.FragmentManager
import app.ui.content.BottomSheetHelper

/**
 * Keeps the site locator's selected site in line with the site panel on the map: a panel that
 * replaces another (a new pin, the re-show on resume) keeps its own site; when the panel closes
 * (the back stack pops it), the site is forgotten, so it is not reopened on the next visit.
 */
class BackStackListener(private val fragment: SiteLocatorFragment) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        if (!fragment.isAdded) return
        val panel = BottomSheetHelper.lookup.findBottomSheet(fragment.activity)
        if (panel is SiteDetailFragment) {
            fragment.selectedSite = panel.site
            fragment.whiteLabelApplication.userPrefs.lastMapSite = panel.site?.siteKey
        } else if (panel == null) {
            fragment.selectedSite = null
            fragment.whiteLabelApplication.userPrefs.lastMapSite = null
        }
    }
}
