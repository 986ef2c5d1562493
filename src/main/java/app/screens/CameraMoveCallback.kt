package app.screens

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/** Moves the map's camera once the map is ready. */
class CameraMoveCallback(private val update: CameraUpdate) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        map.animateCamera(update)
    }
}
