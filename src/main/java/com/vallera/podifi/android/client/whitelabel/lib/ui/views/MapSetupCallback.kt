package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import maps.MarkerClickWrapper

/**
 * Sets up the trail map once it is ready: marker taps open the marker's site.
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
  }
}
