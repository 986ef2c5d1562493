package app.screens

import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences
import com.google.android.gms.maps.GoogleMap

/**
 * Remembers where the site locator's camera came to rest, so the map opens there next time (see
 * SiteLocatorFragment.handleMapLoaded).
 */
class MapCameraIdleListener(private val fragment: SiteLocatorFragment) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        if (!fragment.isAdded) return
        val target = fragment.googleMap?.cameraPosition?.target ?: return
        fragment.whiteLabelApplication.userPrefs.preferences.edit()
            .putFloat(AppPreferences.mapLastLat, target.latitude.toFloat())
            .putFloat(AppPreferences.mapLastLon, target.longitude.toFloat())
            .apply()
    }
}
