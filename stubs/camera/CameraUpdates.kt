// Stand-in for the Google Maps SDK CameraUpdateFactory: makes the camera moves that
// maps.MapController.animateCamera carries out. See README "Stand-ins".
package camera

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdates {
    /** A move that fits the whole box into the map's frame, padding pixels inside its edges. */
    @JvmStatic
    @JvmOverloads
    fun toBounds(bounds: LatLngBounds, padding: Int = 0): CameraUpdate = CameraUpdate(null, bounds, padding)

    @JvmStatic
    fun toPosition(position: CameraPosition): CameraUpdate = CameraUpdate(position, null)
}
