// Stand-in for the maps utility library's DefaultClusterRenderer (android-maps-utils): turns the
// items of a ClusterManager into pins on the map, one per item, lets a subclass fill in each pin
// (onBeforeClusterItemRendered) or update it (onClusterItemUpdated), and turns a pin click back
// into an item click. See README "Stand-ins".
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T>(
    val context: Context,
    val map: GoogleMap,
    val clusterManager: ClusterManager<T>
) {
    var onClusterClickListener: ClusterManager.OnClusterClickListener<T>? = null
    var onClusterItemClickListener: ClusterManager.OnClusterItemClickListener<T>? = null
    var onClusterInfoWindowClickListener: Any? = null
    var onClusterInfoWindowLongClickListener: Any? = null
    var onClusterItemInfoWindowClickListener: Any? = null
    var onClusterItemInfoWindowLongClickListener: Any? = null

    /** The pin drawn for each item. */
    private val markerCache: MutableMap<T, Marker> = HashMap()

    /** The pin drawn for an item, or null when it has none. */
    fun getMarker(item: T): Marker? = markerCache[item]

    /** Starts taking the clicks on the manager's pins. */
    open fun onAdd() {
        val listener = object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean = this@DefaultClusterRenderer.onMarkerClick(marker)
        }
        clusterManager.markerCollection.onMarkerClickListener = listener
        clusterManager.clusterMarkerCollection.onMarkerClickListener = listener
    }

    /** Fills in the pin of a new item; the base title is the item's text. */
    open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        markerOptions.title(item.toString())
    }

    /** Called for an item whose pin is already on the map. */
    open fun onClusterItemUpdated(item: T, marker: Marker) {
    }

    /** Draws pins for new items, keeps the pins of kept items and removes the others. */
    fun render(items: Collection<T>) {
        val wanted = LinkedHashSet(items)
        val collection = clusterManager.markerCollection
        for ((item, marker) in markerCache.entries.toList()) {
            if (item !in wanted || marker !in collection.markers) {
                collection.remove(marker)
                markerCache.remove(item)
            }
        }
        for (item in wanted) {
            val marker = markerCache[item]
            if (marker != null) {
                onClusterItemUpdated(item, marker)
                continue
            }
            val options = MarkerOptions()
            onBeforeClusterItemRendered(item, options)
            // An item without a position cannot be placed and gets no pin.
            if (options.position != null) {
                markerCache[item] = collection.addMarker(options)
            }
        }
    }

    /** Hands the click on an item's pin to the item click listener. */
    fun onMarkerClick(marker: Marker): Boolean {
        val item = markerCache.entries.firstOrNull { it.value == marker }?.key ?: return false
        return onClusterItemClickListener?.onClusterItemClick(item) ?: false
    }
}
