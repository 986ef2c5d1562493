package listeners

import app.screens.SiteLocatorFragment
import camera.CameraUpdates
import clustering.ClusterController
import com.google.android.gms.maps.model.LatLngBounds
import maps.MapController
import markers.ClusterSite

/** A tap on a group of site pins zooms the map to show all of them. */
class ClusterClickHandler(private val fragment: SiteLocatorFragment, private val map: MapController) :
    ClusterController.OnClusterClickListener<ClusterSite> {
    override fun onClusterClick(items: Collection<ClusterSite>): Boolean {
        if (!fragment.isAdded) return false
        val positions = items.mapNotNull { it.position }
        if (positions.isEmpty()) return false
        val builder = LatLngBounds.Builder()
        positions.forEach { builder.include(it) }
        map.animateCamera(CameraUpdates.toBounds(builder.build()))
        return true
    }
}
