// Stand-in for the maps utility library's MarkerManager (android-maps-utils): keeps the markers
// of a GoogleMap in collections, each with its own listeners and info-window adapter.
// See README "Stand-ins".
package com.google.maps.android.collections

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MarkerManager(val map: GoogleMap) {
    /** The markers one manager put on the map, with the listeners for them. */
    inner class Collection {
        private val markerSet = LinkedHashSet<Marker>()
        val markers: kotlin.collections.Collection<Marker>
            get() = markerSet
        var infoWindowAdapter: GoogleMap.InfoWindowAdapter? = null
        var onMarkerClickListener: GoogleMap.OnMarkerClickListener? = null
        var onMarkerDragListener: Any? = null
        var onInfoWindowClickListener: Any? = null

        fun addMarker(options: MarkerOptions): Marker {
            val marker = map.addMarker(options)
            markerSet.add(marker)
            return marker
        }

        fun remove(marker: Marker): Boolean {
            if (!markerSet.remove(marker)) {
                return false
            }
            marker.remove()
            return true
        }

        fun clear() {
            for (marker in markerSet) {
                marker.remove()
            }
            markerSet.clear()
        }

        fun onMarkerClick(marker: Marker): Boolean =
            marker in markerSet && onMarkerClickListener?.onMarkerClick(marker) == true
    }
}
