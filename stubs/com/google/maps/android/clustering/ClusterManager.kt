// Stand-in for the maps utility library's ClusterManager (android-maps-utils): holds the items
// to show on a GoogleMap, draws them through its renderer (one pin per item: the plain map does
// not group nearby items), and routes pin clicks to the item click listener.
// See README "Stand-ins".
package com.google.maps.android.clustering

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.MarkerClickWrapper
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.maps.android.clustering.algo.Algorithm
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.collections.MarkerManager

class ClusterManager<T>(context: Context, val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    private val markerManager = MarkerManager(map)
    val markerCollection = markerManager.Collection()
    val clusterMarkerCollection = markerManager.Collection()
    val algorithm = Algorithm<T>()
    var renderer: DefaultClusterRenderer<T> = DefaultClusterRenderer(context, map, this)
    var onClusterItemClickListener: OnClusterItemClickListener<T>? = null
    var onClusterClickListener: OnClusterClickListener<T>? = null

    init {
        // As in the library, the manager's collections receive the map's marker clicks until
        // the code sets a listener of its own, and each collection's info-window adapter builds
        // the windows of its own markers.
        try {
            map.delegate.setOnMarkerClickListener(MarkerClickWrapper(this))
        } catch (e: android.os.RemoteException) {
            throw RuntimeRemoteException(e)
        }
        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): android.view.View? = adapterOf(marker)?.getInfoWindow(marker)

            override fun getInfoContents(marker: Marker): android.view.View? = adapterOf(marker)?.getInfoContents(marker)
        })
    }

    private fun adapterOf(marker: Marker): GoogleMap.InfoWindowAdapter? {
        val collection = if (marker in markerCollection.markers) markerCollection else clusterMarkerCollection
        return collection.infoWindowAdapter
    }

    interface OnClusterItemClickListener<T> {
        /** Returns true when the click was handled. */
        fun onClusterItemClick(item: T): Boolean
    }

    interface OnClusterClickListener<T> {
        /** Called for a pin that stands for several items; returns true when handled. */
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    /** Draws the current items through the renderer, on the main thread. */
    fun cluster() {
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

    override fun onMarkerClick(marker: Marker): Boolean {
        if (marker in markerCollection.markers) {
            return renderer.onMarkerClick(marker)
        }
        return clusterMarkerCollection.onMarkerClick(marker)
    }
}
