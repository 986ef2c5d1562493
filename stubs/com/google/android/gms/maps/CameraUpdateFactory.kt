// Stand-in for the Google Maps SDK CameraUpdateFactory: makes the camera moves that
// GoogleMap.animateCamera carries out. See README "Stand-ins".
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {
    /** A move that fits the whole box into the map's frame, padding pixels inside its edges. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdate(null, bounds, padding)

    @JvmStatic
    fun newCameraPosition(position: CameraPosition): CameraUpdate = CameraUpdate(position, null)
}
