// Stand-in for a shrunk static-helper holder (the code's name z9.v0_2) that merged helpers of
// two libraries: y0(hue) is the Google Maps SDK BitmapDescriptorFactory.defaultMarker(hue), and
// X0(owner, descriptor) is kotlin-reflect's JVM member signature "owner.descriptor".
// See README "Stand-ins".
package z9

import com.google.android.gms.maps.model.BitmapDescriptor

object v0_2 {
    /** A default-shaped marker pin in the given hue (degrees, 0 to 360). */
    @JvmStatic
    fun y0(hue: Float): BitmapDescriptor = BitmapDescriptor(hue)

    /** The signature of a member: its owner class's internal name, a dot, then its descriptor. */
    @JvmStatic
    fun X0(owner: Any, descriptor: String): String = owner.toString().replace('.', '/') + "." + descriptor
}
