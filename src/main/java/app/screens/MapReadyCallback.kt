package app.screens

import maps.MapController

/** Sets the site locator's map up (clusters, pins, listeners) once the map is ready. */
class MapReadyCallback(
    private val fragment: SiteLocatorFragment,
    private val siteClickListener: SiteClickListener,
    private val infoWindowAdapter: MapController.InfoAdapter,
    private val cameraIdleListener: MapCameraIdleListener
) : g8.c_2 {
    override fun a(map: g8.a_2) {
        if (fragment.isAdded) {
            fragment.setUpMap(map, siteClickListener, infoWindowAdapter, cameraIdleListener)
        }
    }
}
