/*
 * Fits the map camera to every positioned pin of a tapped cluster.
 */
package listeners

import app.screens.SiteLocatorFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import markers.ClusterSite

/** A tap on a group of site pins zooms the map to show all of them. */
class ClusterClickHandler(private val fragment: SiteLocatorFragment, private val map: GoogleMap) :
    ClusterManager.OnClusterClickListener<ClusterSite> {
    override fun onClusterClick(cluster: Cluster<ClusterSite>): Boolean {
        // Returning false leaves the tap unhandled, so the cluster manager's default handling can
        // run.
        if (!fragment.isAdded) return false
        val positions = cluster.items.mapNotNull { it.position }
        // The bounds builder cannot build from no points, so a cluster with no positions is left
        // unhandled.
        if (positions.isEmpty()) return false
        val builder = LatLngBounds.Builder()
        positions.forEach { builder.include(it) }
        // With a padding of 0, the outermost pins sit on the map's edges.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0))
        return true
    }
}
