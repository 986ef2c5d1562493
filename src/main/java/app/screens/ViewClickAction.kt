/*
 * On a tap, this moves the site locator map to the user's last known location at the configured
 * search zoom. The camera update reaches the map only once getMapAsync hands it to
 * CameraMoveCallback.
 */
package app.screens

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceUtils

/** The site locator's location button (mode 2): centres the map on the user's location. */
class ViewClickAction(private val fragment: SiteLocatorFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Other modes, or a fragment no longer attached, make the tap do nothing.
        if (mode != 2 || !fragment.isAdded) return
        val location = fragment.whiteLabelApplication.getLastLocation() ?: return
        // 14 is passed as the fallback zoom.
        val zoom = ResourceUtils.getFloat(view.context, R.dimen.fragment_sitelocator_map_search_zoom, 14f)
        // Bearing and tilt are zero, so the camera also turns north and flat.
        val update = CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(location.latitude, location.longitude), zoom, 0f, 0f))
        fragment.mapView?.getMapAsync(CameraMoveCallback(update))
    }
}
