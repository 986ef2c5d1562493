// Stand-in for the maps utility library's ClusterManager (android-maps-utils): holds the items
// to show on a maps.MapController, draws them through its renderer (one pin per item: the plain
// map does not group nearby items), and routes pin clicks to the item click listener.
// sc.c_2 is its short name. See README "Stand-ins".
package clustering

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.locks.ReentrantLock
import mapmodel.MapMarker
import mapmodel.MarkerSpec
import maps.MapController
import maps.MarkerClickWrapper
import rendering.BaseClusterRenderer

class ClusterController<T>(context: Context, val map: MapController) :
    sc.c_2<T>(tc.e_2<T>()), MapController.OnCameraIdleListener, MapController.OnMarkerClickListener {

    val markerCollection = MarkerCollection()
    val clusterMarkerCollection = MarkerCollection()
    var renderer: BaseClusterRenderer<T> = BaseClusterRenderer(context, map, this)
    var itemClickListener: OnItemClickListener<T>? = null
    var clusterClickListener: OnClusterClickListener<T>? = null

    val algorithm: tc.e_2<T>
        get() = d

    init {
        // As in the library, the manager's collections receive the map's marker clicks until
        // the code sets a listener of its own, and each collection's info-window adapter builds
        // the windows of its own markers.
        try {
            map.delegate.setOnMarkerClickListener(MarkerClickWrapper(this))
        } catch (e: android.os.RemoteException) {
            throw mapmodel.RemoteCallException(e)
        }
        map.setInfoWindowAdapter(object : g8.a_2.a_3 {
            override fun e(marker: i8.b_2): android.view.View? = adapterOf(marker)?.e(marker)

            override fun c(marker: i8.b_2): android.view.View? = adapterOf(marker)?.c(marker)
        })
    }

    private fun adapterOf(marker: MapMarker): g8.a_2.a_3? {
        val collection = if (marker in markerCollection.markers) markerCollection else clusterMarkerCollection
        return collection.infoWindowAdapter as? g8.a_2.a_3
    }

    interface OnItemClickListener<T> {
        /** Returns true when the click was handled. */
        fun onClusterItemClick(item: T): Boolean
    }

    interface OnClusterClickListener<T> {
        /** Called for a pin that stands for several items; returns true when handled. */
        fun onClusterClick(items: Collection<T>): Boolean
    }

    /** The item store, used under its lock as the library's algorithms are. */
    open class Algorithm<T> {
        private val lock = ReentrantLock()
        private val itemSet = LinkedHashSet<T>()

        val items: List<T>
            get() {
                lock()
                try {
                    return ArrayList(itemSet)
                } finally {
                    unlock()
                }
            }

        fun lock() = lock.lock()

        fun unlock() = lock.unlock()

        fun addItem(item: T): Boolean = itemSet.add(item)

        fun addItems(items: Collection<T>): Boolean = itemSet.addAll(items)

        fun clearItems() = itemSet.clear()
    }

    /** The markers one manager put on the map, with the listeners for them. */
    inner class MarkerCollection {
        private val markerSet = LinkedHashSet<MapMarker>()
        val markers: Collection<MapMarker>
            get() = markerSet
        var infoWindowAdapter: MapController.InfoAdapter? = null
        var markerClickListener: MapController.OnMarkerClickListener? = null
        var markerDragListener: Any? = null
        var infoWindowClickListener: Any? = null

        fun addMarker(spec: MarkerSpec): MapMarker {
            val marker = map.addMarker(spec)
            markerSet.add(marker)
            return marker
        }

        fun remove(marker: MapMarker): Boolean {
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

        fun onMarkerClick(marker: MapMarker): Boolean =
            marker in markerSet && markerClickListener?.onMarkerClick(marker) == true
    }

    /** Draws the current items through the renderer, on the main thread. */
    fun cluster() = c()

    override fun c() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            renderer.render(algorithm.items)
        } else {
            Handler(Looper.getMainLooper()).post { renderer.render(algorithm.items) }
        }
    }

    override fun onCameraIdle() {
        // Items are never grouped, so a new zoom level changes nothing; the pins are redrawn
        // so that the renderer sees every item again.
        cluster()
    }

    override fun onMarkerClick(marker: MapMarker): Boolean {
        if (marker in markerCollection.markers) {
            return renderer.onMarkerClick(marker)
        }
        return clusterMarkerCollection.onMarkerClick(marker)
    }
}
