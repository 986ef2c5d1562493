package app.screens

import com.vallera.podifi.android.sdk.model.Site

/** Receives the sites the search panel shows, so the map shows the same ones. */
interface SiteFilterHandler : SearchResultsFragment.SiteFilterListener {
    fun onSitesFiltered(sites: List<Site>)
}
