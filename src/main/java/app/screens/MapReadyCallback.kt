package app.screens

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/** Sets the site locator's map up (clusters, pins, listeners) once the map is ready. */
class MapReadyCallback(
    private val fragment: SiteLocatorFragment,
    private val siteClickListener: SiteClickListener,
    private val infoWindowAdapter: GoogleMap.InfoWindowAdapter,
    private val cameraIdleListener: MapCameraIdleListener
) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        if (fragment.isAdded) {
            fragment.setUpMap(map, siteClickListener, infoWindowAdapter, cameraIdleListener)
        }
    }
}
