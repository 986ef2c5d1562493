package app.screens

import com.google.android.gms.maps.CameraUpdate

/** Moves the map's camera once the map is ready. */
class CameraMoveCallback(private val update: CameraUpdate) : g8.c_2 {
    override fun a(map: g8.a_2) {
        map.animateCamera(update)
    }
}
