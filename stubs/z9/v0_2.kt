// Stand-in for a shrunk static-helper holder (the code's name z9.v0_2): y0(hue) is the Google Maps
// SDK BitmapDescriptorFactory.defaultMarker(hue).
// See README "Stand-ins".
package z9

import com.google.android.gms.maps.model.BitmapDescriptor

object v0_2 {
    /** A default-shaped marker pin in the given hue (degrees, 0 to 360). */
    @JvmStatic
    fun y0(hue: Float): BitmapDescriptor = BitmapDescriptor(hue)
}
