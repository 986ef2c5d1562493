package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import camera.CameraUpdates
import com.google.android.gms.maps.model.LatLngBounds
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import maps.MarkerClickWrapper

/**
 * Sets up the trail map once it is ready: marker taps open the marker's site, and once the map has
 * loaded the camera frames the trail's sites so that every pin shows.
 */
class MapSetupCallback(
    private val mapView: LoyaltyTrailMapView,
    @Suppress("UNUSED_PARAMETER") application: WhiteLabelApplication?
) : g8.c_2 {
  override fun a(map: g8.a_2) {
    try {
      map.a.setOnMarkerClickListener(MarkerClickWrapper { marker -> mapView.onMarkerClicked(marker) })
    } catch (e: android.os.RemoteException) {
      logging.Logger.tree.warn(e, "Could not set up the trail map")
    }
    map.setOnMapLoadedCallback {
      val sites = mapView.markers.values.mapNotNull { it.position }
      if (sites.isNotEmpty()) {
        val bounds = LatLngBounds.Builder()
        sites.forEach { bounds.include(it) }
        // The padding keeps the pins, drawn above their points, inside the map's edges.
        val padding = (PADDING_DP * mapView.resources.displayMetrics.density).toInt()
        map.animateCamera(CameraUpdates.toBounds(bounds.build(), padding))
      }
    }
  }

  private companion object {
    const val PADDING_DP = 48
  }
}
