package app.screens

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import markers.ClusterSite

/**
 * A tap on a site pin of the site locator: the pin is highlighted and the site's detail opens.
 * Map-level pin clicks are handed to the cluster manager, which finds the pin's site.
 */
class SiteClickListener(private val fragment: SiteLocatorFragment) :
    ClusterManager.OnClusterItemClickListener<ClusterSite>, GoogleMap.OnMarkerClickListener {

    override fun onClusterItemClick(item: ClusterSite): Boolean {
        if (!fragment.isAdded) return false
        fragment.highlightMarker(item)
        fragment.setSelectedSite(item.site)
        return true
    }

    override fun onMarkerClick(marker: Marker): Boolean =
        fragment.clusterManager?.onMarkerClick(marker) ?: false
}
