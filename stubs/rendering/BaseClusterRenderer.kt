// Stand-in for the maps utility library's DefaultClusterRenderer (android-maps-utils): turns the
// items of a clustering.ClusterController into pins on the map, one per item, lets a subclass
// fill in each pin (onBeforeClusterItemRendered) or update it (onClusterItemUpdated), and turns a
// pin click back into an item click. See README "Stand-ins".
package rendering

import android.content.Context
import clustering.ClusterController
import mapmodel.MapMarker
import mapmodel.MarkerSpec
import maps.MapController

open class BaseClusterRenderer<T>(
    val context: Context,
    val map: MapController,
    val clusterManager: ClusterController<T>
) {
    var clusterClickListener: ClusterController.OnClusterClickListener<T>? = null
    var itemClickListener: ClusterController.OnItemClickListener<T>? = null
    var clusterInfoWindowClickListener: Any? = null
    var clusterInfoWindowLongClickListener: Any? = null
    var itemInfoWindowClickListener: Any? = null
    var itemInfoWindowLongClickListener: Any? = null

    /** The pin drawn for each item. */
    val markerCache: MutableMap<T, MapMarker> = HashMap()

    /** Starts taking the clicks on the manager's pins. */
    open fun attach() {
        val listener = object : MapController.OnMarkerClickListener {
            override fun onMarkerClick(marker: MapMarker): Boolean = this@BaseClusterRenderer.onMarkerClick(marker)
        }
        clusterManager.markerCollection.markerClickListener = listener
        clusterManager.clusterMarkerCollection.markerClickListener = listener
    }

    /** Fills in the pin of a new item; the base title is the item's text. */
    open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerSpec) {
        markerOptions.title = item.toString()
    }

    /** Called for an item whose pin is already on the map. */
    open fun onClusterItemUpdated(item: T, marker: MapMarker) {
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
            val spec = MarkerSpec()
            onBeforeClusterItemRendered(item, spec)
            // An item without a position cannot be placed and gets no pin.
            if (spec.position != null) {
                markerCache[item] = collection.addMarker(spec)
            }
        }
    }

    /** Hands the click on an item's pin to the item click listener. */
    fun onMarkerClick(marker: MapMarker): Boolean {
        val item = markerCache.entries.firstOrNull { it.value == marker }?.key ?: return false
        return itemClickListener?.onClusterItemClick(item) ?: false
    }
}
