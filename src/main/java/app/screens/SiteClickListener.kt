package app.screens

import clustering.ClusterController
import mapmodel.MapMarker
import maps.MapController
import markers.ClusterSite

/**
 * A tap on a site pin of the site locator: the pin is highlighted and the site's detail opens.
 * Map-level pin clicks are handed to the cluster manager, which finds the pin's site.
 */
class SiteClickListener(private val fragment: SiteLocatorFragment) :
    ClusterController.OnItemClickListener<ClusterSite>, MapController.OnMarkerClickListener {

    override fun onClusterItemClick(item: ClusterSite): Boolean {
        if (!fragment.isAdded) return false
        fragment.highlightMarker(item)
        fragment.setSelectedSite(item.site)
        return true
    }

    override fun onMarkerClick(marker: MapMarker): Boolean =
        fragment.clusterManager?.onMarkerClick(marker) ?: false
}
