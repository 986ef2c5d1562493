// Stand-in for the maps utility library's SphericalUtil (android-maps-utils): the point reached
// from a start point after a distance along a compass heading, on a spherical Earth.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object SphericalUtil {
    private const val EARTH_RADIUS_METRES = 6371009.0

    /** [distance] in metres, [heading] in degrees clockwise from north. */
    @JvmStatic
    fun computeOffset(from: LatLng, distance: Double, heading: Double): LatLng {
        val angle = distance / EARTH_RADIUS_METRES
        val bearing = Math.toRadians(heading)
        val lat1 = Math.toRadians(from.latitude)
        val lng1 = Math.toRadians(from.longitude)
        val lat2 = asin(sin(lat1) * cos(angle) + cos(lat1) * sin(angle) * cos(bearing))
        val lng2 = lng1 + atan2(sin(bearing) * sin(angle) * cos(lat1), cos(angle) - sin(lat1) * sin(lat2))
        return LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2))
    }
}
