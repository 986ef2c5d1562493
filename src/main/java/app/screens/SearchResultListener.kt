package app.screens

import com.vallera.podifi.android.sdk.model.Site

/** The site locator's side of the search panel: the map shows the pins of the sites found. */
class SearchResultListener(private val fragment: SiteLocatorFragment) : SiteFilterHandler {
    override fun onSitesFiltered(sites: List<Site>) {
        if (fragment.isAdded && fragment.clusterManager != null) {
            fragment.messageHandler.generateMarkers(fragment, sites)
        }
    }
}
