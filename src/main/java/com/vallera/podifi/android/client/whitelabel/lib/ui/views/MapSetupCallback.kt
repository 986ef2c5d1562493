package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.MarkerClickWrapper
import com.google.android.gms.maps.model.LatLngBounds
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import timber.log.Timber

/**
 * Sets up the trail map once it is ready: marker taps open the marker's site, and once the map has
 * loaded the camera frames the trail's sites so that every pin shows.
 */
class MapSetupCallback(
    private val mapView: LoyaltyTrailMapView,
    @Suppress("UNUSED_PARAMETER") application: WhiteLabelApplication?
) : OnMapReadyCallback {
  override fun onMapReady(map: GoogleMap) {
    try {
      map.delegate.setOnMarkerClickListener(MarkerClickWrapper { marker -> mapView.onMarkerClicked(marker) })
    } catch (e: android.os.RemoteException) {
      Timber.w(e, "Could not set up the trail map")
    }
    map.setOnMapLoadedCallback {
      val sites = mapView.markers.values.mapNotNull { it.position }
      if (sites.isNotEmpty()) {
        val bounds = LatLngBounds.Builder()
        sites.forEach { bounds.include(it) }
        // The padding keeps the pins, drawn above their points, inside the map's edges.
        val padding = (PADDING_DP * mapView.resources.displayMetrics.density).toInt()
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding))
      }
    }
  }

  private companion object {
    const val PADDING_DP = 48
  }
}
