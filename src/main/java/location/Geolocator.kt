package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.messages.LocationListener
import com.vallera.podifi.android.client.whitelabel.lib.AppCache
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.podifi.android.client.whitelabel.lib.utils.PermissionHelper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * The device's location through the platform's LocationManager (GPS and network providers).
 * Keeps the best recent fix and tells the registered listeners of each new one. Updates run
 * while the app is in the foreground, and in the background too when the app is built for
 * background location; nothing is asked of the device without the location permission.
 */
class Geolocator(
    context: Context,
    private val appCache: AppCache,
    private val userPrefs: AppPreferences,
    private val backgroundLocation: Boolean,
    private val permissionHelper: PermissionHelper
) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private val listeners = CopyOnWriteArrayList<LocationListener>()
    private val background: ExecutorService = Executors.newSingleThreadExecutor()
    private var updatesRunning = false

    @Volatile
    private var last: Location? = null

    private val platformListener = object : android.location.LocationListener {
        override fun onLocationChanged(location: Location) {
            if (isBetter(location)) {
                last = location
            }
            listeners.forEach { it.onLocationChanged(location) }
        }

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}

        @Deprecated("Deprecated in the platform")
        override fun onStatusChanged(provider: String?, status: Int, extras: android.os.Bundle?) {}
    }

    /** In the foreground updates run; in the background only with background location. */
    var isForeground = false
        set(value) {
            field = value
            if (!value && !backgroundLocation) {
                stopLocationUpdates()
            }
        }

    fun addLocationListener(listener: LocationListener) {
        listeners.addIfAbsent(listener)
    }

    fun runInBackground(block: () -> Unit) {
        background.execute(block)
    }

    /** Takes the providers' last known fixes and makes sure updates are running. */
    @SuppressLint("MissingPermission")
    fun refreshLocation() {
        if (locationManager == null || !permissionHelper.hasLocationPermission()) {
            return
        }
        for (provider in locationManager.getProviders(true)) {
            val known = try {
                locationManager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            }
            if (known != null && isBetter(known)) {
                last = known
            }
        }
        startLocationUpdates()
    }

    /** Starts the providers' updates once the location permission is there. */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun startLocationUpdates() {
        if (updatesRunning || locationManager == null || !permissionHelper.hasLocationPermission()) {
            return
        }
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M,
                        platformListener, Looper.getMainLooper())
                    updatesRunning = true
                }
            } catch (e: RuntimeException) {
                Timber.w(e, "Cannot start location updates from %s", provider)
            }
        }
    }

    @Synchronized
    private fun stopLocationUpdates() {
        if (updatesRunning) {
            locationManager?.removeUpdates(platformListener)
            updatesRunning = false
        }
    }

    fun getLastLocation(): Location? = last

    /** A newer fix wins unless it is much less accurate than a recent one. */
    private fun isBetter(candidate: Location): Boolean {
        val current = last ?: return true
        val newer = candidate.time - current.time
        if (newer > STALE_MS) {
            return true
        }
        if (newer < -STALE_MS) {
            return false
        }
        return !candidate.hasAccuracy() || !current.hasAccuracy() || candidate.accuracy <= current.accuracy * 2
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 60_000L
        private const val UPDATE_DISTANCE_M = 100f
        private const val STALE_MS = 2 * 60_000L
    }
}
