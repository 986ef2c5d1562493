package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permissions: checks, and requests whose answer goes to a callback (through the main
 * activity's result registry). Created once by the application.
 */
class PermissionHelper(private val application: WhiteLabelApplication) {

  init {
    AppUtils.application = application
  }

  fun hasPermission(permission: String): Boolean =
      ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED

  /** Fine or coarse location may be used. */
  fun hasLocationPermission(): Boolean =
      hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

  /** Background location needs its own grant from Android 10. */
  fun hasBackgroundLocationPermission(): Boolean =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

  /** Scanning for beacons needs the Bluetooth scan permission from Android 12. */
  fun hasBluetoothScanPermission(): Boolean =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasPermission(BLUETOOTH_SCAN)

  fun requestPostNotificationsPermission(activity: MainActivityView, completion: (Boolean) -> Unit) =
      request(activity.context, POST_NOTIFICATIONS, completion)

  fun requestLocationPermission(activity: MainActivityView, completion: (Boolean) -> Unit) =
      request(activity.context, Manifest.permission.ACCESS_FINE_LOCATION, completion)

  fun requestBluetoothScanPermission(activity: MainActivityView, completion: (Boolean) -> Unit) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) completion(true)
    else request(activity.context, BLUETOOTH_SCAN, completion)
  }

  /**
   * Runs the action when sharing images may save them: at once when the storage permission is
   * not needed or already granted, else once the user grants it.
   */
  fun requestPermission(activity: Activity, onGranted: () -> Unit) {
    if (!AppUtils.needsImagePermission() || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      onGranted()
    } else {
      request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted -> if (granted) onGranted() }
    }
  }

  private fun request(context: Context?, permission: String, completion: (Boolean) -> Unit) {
    if (hasPermission(permission)) {
      completion(true)
      return
    }
    val activity = context as? ComponentActivity
    if (activity == null) {
      completion(false)
      return
    }
    val key = "permission-" + permission + "-" + requests.incrementAndGet()
    var launcher: androidx.activity.result.ActivityResultLauncher<String>? = null
    launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestPermission()) { granted ->
      launcher?.unregister()
      completion(granted == true)
    }
    launcher.launch(permission)
  }

  companion object {
    const val POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"
    const val BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN"
    private val requests = AtomicInteger()
  }
}
