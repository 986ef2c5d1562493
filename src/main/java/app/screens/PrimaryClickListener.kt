package app.screens

import android.view.View

/** The site detail's main button (mode 6): navigate to the site in the maps app. */
class PrimaryClickListener(private val fragment: SiteDetailFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 6 && fragment.isAdded) {
            (fragment.screenCallbacks as SiteDetailFragment.SiteDetailListener).onSiteDetailNavigateToSiteClicked(fragment.site)
        }
    }
}
