package location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.sdk.model.Site
import timber.log.Timber

/**
 * Geofences around the sites nearest to the consumer, as the platform's proximity alerts
 * (LocationManager): at most the channel's geofence limit, each with the site's radius. Entering
 * one broadcasts [ACTION_GEOFENCE] with the site's key.
 */
class GeofenceManager(@JvmField val application: WhiteLabelApplication) {

    @JvmField
    val lock = Any()

    @JvmField
    var lastSetupTimestamp = 0L

    private val registered = ArrayList<PendingIntent>()

    private val locationManager: LocationManager?
        get() = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    /**
     * Replaces the fences with ones around the nearest of the channel's sites, which the app's site
     * search collects (the cache answers once all of them are loaded).
     */
    fun collectSites() {
        val manager = locationManager ?: return
        application.searchSites(object : WhiteLabelApplication.SitesCallback {
            override fun onSitesLoaded(sites: List<Site>) = register(manager, sites)
        })
    }

    @SuppressLint("MissingPermission")
    private fun register(manager: LocationManager, found: List<Site>) {
        removeFences()
        val limit = application.appCache.getSettings().getGeofenceLimit()
        val here = application.getLastLocation()
        val sites = found.filter { it.location != null }
        val nearest = if (here == null) sites else sites.sortedBy { it.location.distanceTo(here) }
        synchronized(registered) {
            for (site in nearest.take(limit)) {
                val location = site.location
                val radius = site.locationRadius?.toFloatOrNull() ?: DEFAULT_RADIUS_M
                val intent = pendingIntent(site.siteKey)
                try {
                    manager.addProximityAlert(location.latitude, location.longitude, radius, -1, intent)
                    registered.add(intent)
                } catch (e: SecurityException) {
                    Timber.w(e, "No permission for geofences")
                    return
                }
            }
        }
        Timber.d("Geofences set up: %s", registered.size)
    }

    /** Removes every fence set up before. */
    fun removeFences() {
        val manager = locationManager
        synchronized(registered) {
            for (intent in registered) {
                manager?.removeProximityAlert(intent)
            }
            registered.clear()
        }
    }

    private fun pendingIntent(siteKey: String?): PendingIntent {
        val intent = Intent(ACTION_GEOFENCE).setPackage(application.packageName).putExtra(EXTRA_SITE_KEY, siteKey)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getBroadcast(application, (siteKey ?: "").hashCode(), intent, flags)
    }

    companion object {
        const val ACTION_GEOFENCE = "com.imocarwash.belux.GEOFENCE"
        const val EXTRA_SITE_KEY = "siteKey"
        private const val DEFAULT_RADIUS_M = 200f
    }
}
