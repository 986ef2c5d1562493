package app.screens

import androidx.fragment.app.FragmentManager

/**
 * When the site detail closes (the back stack pops it), the site locator forgets the selected
 * site, so it is not reopened on the next visit.
 */
class BackStackListener(private val fragment: SiteLocatorFragment) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        if (!fragment.isAdded || fragment.isSiteDetailShowing) return
        fragment.selectedSite = null
        fragment.whiteLabelApplication.userPrefs.lastMapSite = null
    }
}
