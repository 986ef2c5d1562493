package app.screens

import com.vallera.podifi.android.client.whitelabel.lib.utils.FragmentMessageListener
import com.vallera.podifi.android.sdk.message.SearchResultMessage

/**
 * The search panel's presenter: receives the site search results and shows them in the panel's
 * list and, through the filter listener, on the map.
 */
class SiteSearchPresenter(private val fragment: SearchResultsFragment, owner: SearchResultsFragment) :
    FragmentMessageListener(owner) {

    override fun handleMessage(message: Any?) {
        val result = message as? SearchResultMessage ?: return
        if (result.type != SearchResultMessage.Type.SUCCESS) return
        val sites = result.result?.sites ?: return
        fragment.sites = sites
        (fragment.filterListener as? SiteFilterHandler)?.onSitesFiltered(sites)
        fragment.resultsAdapter?.setItems(sites)
        fragment.resultsList?.scrollToPosition(0)
    }
}
