/*
 * Runs the app's startup permission sequence as a chain of callbacks, each step handing a Boolean
 * result to the next. The order is location, then post notifications, then Bluetooth scanning,
 * then background location, then reminders about disabled location or Bluetooth. start enters the
 * chain, and every later step is a lambda property or method that ends by invoking its successor,
 * so the order is fixed by those calls and not by the caller. Permission and dialog results arrive
 * asynchronously through permissionHelper and navigator, so the chain can pause on user input
 * between steps. Besides asking for permissions, the steps start location updates, the push
 * manager and beacon scanning.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.provider.Settings
import androidx.core.content.edit
import com.google.android.material.snackbar.Snackbar
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.bt.BeaconScanningService
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import app.navigation.NavigatorCallbacks
import app.navigation.WhiteLabelNavigator
import timber.log.Timber

/**
 * Encapsulates lifecycle of permissions-requesting workflow
 */
class PermissionFlow(
    val application: WhiteLabelApplication,
    val activity: MainActivityView,
    val navigator: NavigatorCallbacks
) {
    /**
     * Starts the chain: asks for the location permission when it is missing, then runs
     * notificationStep with whether location may be used.
     */
    fun start() {
        // Either fine or coarse location counts as granted. Otherwise the user's answer to the
        // location request is passed on, so a denial still continues the chain with false.
        val helper = application.permissionHelper
        if (helper.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ||
            helper.hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            notificationStep(true)
        } else {
            helper.requestLocationPermission(activity) { notificationStep(it) }
        }
    }

    /**
     * The flag is the location result from start, whatever the parameter name says, and true
     * starts location updates. completion reads notificationGrantedCallback when the lambda runs,
     * so every property is already initialised by then.
     */
    val notificationStep = { notificationsGranted : Boolean ->
        if(notificationsGranted) {
            application.locationProvider.startLocationUpdates()
        }

        val completion = notificationGrantedCallback

        if(PlatformUtils.isAtLeastTiramisu() &&
            !application.permissionHelper.hasPermission("android.permission.POST_NOTIFICATIONS")) {
            // Throws ClassCastException if the view's context is not an Activity, which the
            // rationale check needs.
            val hostActivity = activity.context as Activity
            if(androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                    hostActivity,
                    "android.permission.POST_NOTIFICATIONS"
                )
            ) {
                val context = application
                val message = StringUtils.getString(
                    context,
                    R.string.EE_POST_NOTIFICATIONS_PERMISSIONS_RATIONALE
                )

                // Formatted with no arguments. An empty result skips the dialog and requests the
                // permission directly.
                val messageText = String.format(message)
                if (messageText.isEmpty()) {
                    application.permissionHelper.requestPostNotificationsPermission(activity) { completion(it) }
                } else {
                    val title = StringUtils.getString(
                        context,
                        R.string.EE_POST_NOTIFICATIONS_PERMISSIONS_TITLE
                    )

                    val okButton = StringUtils.getString(
                        context,
                        R.string.EE_POST_NOTIFICATIONS_PERMISSIONS_ACTION
                    )

                    // The permission request, and with it the rest of the chain, runs only from
                    // the dialog's button action.
                    navigator.showSingleChoiceDialog(
                        {
                            application.permissionHelper.requestPostNotificationsPermission(activity) {
                                completion(it)
                            }
                        },
                        title,
                        messageText,
                        okButton,
                        true,
                        true,
                        WhiteLabelNavigator.DialogKind.POST_NOTIFICATIONS_RATIONALE
                    )
                }
            } else {
                application.permissionHelper.requestPostNotificationsPermission(activity) { completion(it) }
            }
        } else {
            completion(true)
        }
    }

    /**
     * The notification result is only logged. The push manager starts and the Bluetooth scan step
     * follows whether or not posting was allowed.
     */
    val notificationGrantedCallback = { notificationsAllowed: Boolean ->
        Timber.d("Post notifications granted: %s", notificationsAllowed)

        application.startPushManager()
        requestBluetoothScan(beaconScanStep)
    }

    /**
     * Scanning starts only when requestBluetoothScan reported true and a beacon service exists.
     * Background location is requested in every case.
     */
    val beaconScanStep = { scanEnabled: Boolean ->
        if(scanEnabled) {
            application.beaconService?.run {
                // Removing any queued start first leaves at most one pending.
                handler.removeMessages(BeaconScanningService.MSG_START_SCAN)
                handler.sendMessage(Message.obtain(handler, BeaconScanningService.MSG_START_SCAN))
            }
        }

        requestBackgroundLocation(bluetoothStep)
    }

    /**
     * Acts only on a false result from requestBackgroundLocation. If location is off,
     * promptLocationIfDisabled shows its snackbar and the Bluetooth check is skipped, so at most
     * one reminder appears. Otherwise, a present but disabled Bluetooth adapter gets a snackbar
     * whose action opens Bluetooth settings. A missing manager or adapter shows nothing.
     */
    val bluetoothStep = { granted: Boolean ->
        if(!granted) {
            if(!promptLocationIfDisabled()) {
                val manager : BluetoothManager? =
                    application.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                if(manager != null) {
                    val bluetoothAdapter = manager.adapter

                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                        val dialogText =
                            StringUtils.getString(
                                application,
                                R.string.EE_BLUETOOTH_SETTINGS_DENIED_REMINDER_MESSAGE
                            )

                        // The button reuses the location reminder's action text.
                        val buttonLabel =
                            StringUtils.getString(
                                application,
                                R.string.EE_LOCATION_SETTINGS_REMINDER_ACTION
                            )

                        UiHelper.showSnackbar(
                            dialogText,
                            activity.findRootView(),
                            Snackbar.LENGTH_LONG,
                            buttonLabel
                        ) {
                            activity.context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing LOCATION_MODE setting is logged and counted as disabled, so the caller then
     * prompts the user.
     */
    val locationCheck: () -> Boolean = {
        var isLocationEnabled = false
        val locationMode: Int
        try {
            locationMode = Settings.Secure.getInt(application.contentResolver, Settings.Secure.LOCATION_MODE)
            isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            Timber.w(e, "Could not find setting in isLocationEnabled")
        }

        isLocationEnabled
    }

    /**
     * Returns true exactly when location is off and the snackbar linking to location source
     * settings has been shown.
     */
    fun promptLocationIfDisabled(): Boolean {
        var settingsDisabled = false

        if(!locationCheck()) {
            settingsDisabled = true
            val dialogText =
                StringUtils.getString(
                    application,
                    R.string.EE_LOCATION_SETTINGS_DENIED_REMINDER_MESSAGE
                )

            val buttonLabel =
                StringUtils.getString(
                    application,
                    R.string.EE_LOCATION_SETTINGS_REMINDER_ACTION
                )

            UiHelper.showSnackbar(
                dialogText,
                activity.findRootView(),
                Snackbar.LENGTH_LONG,
                buttonLabel
            ) {
                activity.context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }

        return settingsDisabled
    }

    /**
     * Reports true only when the one-time rationale dialog was just shown. Every other path
     * reports false, including an already granted permission, and bluetoothStep then runs its
     * reminders. Example: Android 11, background_location true, two saved locations, permission
     * missing, the system asks for a rationale, and the flag is unset. The dialog appears, the
     * flag is stored, and completion(true) ends the chain. On the next run the flag is set, so
     * completion(false) follows.
     */
    fun requestBackgroundLocation(completion: (Boolean) -> Unit) {
        if(!PlatformUtils.isAtLeastR()) {
            completion(false)
            return
        }

        // Needs both the background_location resource flag and at least one location in the cached
        // settings.
        if(application.resources.getBoolean(R.bool.background_location) &&
            application.appCache.getSettings().getLocationCount() > 0
        ) {
            if(!application.permissionHelper.hasBackgroundLocationPermission()) {
                val hostActivity = activity.context as Activity

                if (PlatformUtils.isAtLeastQ() &&
                    androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                        hostActivity,
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                ) {
                    if (!application.userPrefs.preferences.getBoolean(
                            AppPreferences.hasShownBackgroundLocationPermissionsRationaleFirstTime,
                            false
                        )
                    ) {
                        val context = application
                        val title =
                            StringUtils.getString(
                                context,
                                R.string.EE_BACKGROUND_LOCATION_SETTINGS_DENIED_REMINDER_TITLE
                            )

                        val backgroundPermissionOptionLabel: String =
                            if (PlatformUtils.isAtLeastR()) {
                                application.packageManager.backgroundPermissionOptionLabel.toString()
                            } else {
                                ""
                            }

                        val message =
                            StringUtils.getString(
                                context,
                                R.string.EE_BACKGROUND_LOCATION_SETTINGS_DENIED_REMINDER_MESSAGE
                            )

                        val messageText = String.format(message, backgroundPermissionOptionLabel)

                        val okButton =
                            StringUtils.getString(
                                context,
                                R.string.EE_BACKGROUND_LOCATION_SETTINGS_REMINDER_ACTION
                            )

                        // The button only opens this app's details page in system settings; no
                        // permission request is made from this path.
                        navigator.showSingleChoiceDialog(
                            {
                                activity.context.startActivity(
                                    Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", application.packageName, null)
                                    )
                                )
                            },
                            title,
                            messageText,
                            okButton,
                            true,
                            true,
                            WhiteLabelNavigator.DialogKind.BACKGROUND_LOCATION_RATIONALE
                        )

                        // The flag is stored as soon as the dialog is shown, before any answer, so
                        // the rationale appears at most once while the stored preferences last.
                        // completion is called immediately, not after the dialog is answered.
                        application.userPrefs.preferences.edit {
                            putBoolean(
                                AppPreferences.hasShownBackgroundLocationPermissionsRationaleFirstTime,
                                true
                            )
                        }

                        completion(true)
                    } else {
                        completion(false)
                    }
                } else {
                    completion(false)
                }
            } else {
                completion(false)
            }
        } else {
            completion(false)
        }
    }

    /**
     * No beacon id in the cached settings gives false without asking, and an existing permission
     * gives true. Otherwise the result of the permission request is passed on, after a rationale
     * dialog when the system asks for one. The dialog message is formatted with the background
     * permission option label, or with an empty string below Android R.
     */
    fun requestBluetoothScan(completion: (Boolean) -> Unit) {
        val beaconId = application.appCache.getSettings().getBeaconId()

        if (beaconId.isNullOrEmpty()) {
            completion(false)
        } else if (application.permissionHelper.hasBluetoothScanPermission()) {
            completion(true)
        } else {
            val hostActivity = activity.context as Activity
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                    hostActivity,
                    "android.permission.BLUETOOTH_SCAN"
                )
            ) {
                val context = application
                val title = StringUtils.getString(
                    context,
                    R.string.EE_BLUETOOTH_SCAN_PERMISSIONS_TITLE
                )

                val backgroundPermissionOptionLabel: String =
                    if (PlatformUtils.isAtLeastR()) {
                        application.packageManager.backgroundPermissionOptionLabel.toString()
                    } else {
                        ""
                    }

                val message =
                    StringUtils.getString(
                        context,
                        R.string.EE_BLUETOOTH_SCAN_PERMISSIONS_RATIONALE
                    )

                val messageText = String.format(message, backgroundPermissionOptionLabel)

                val okButton =
                    StringUtils.getString(
                        context,
                        R.string.EE_BLUETOOTH_SCAN_PERMISSIONS_ACTION
                    )

                navigator.showSingleChoiceDialog(
                    {
                        application.permissionHelper.requestBluetoothScanPermission(activity) {
                            completion(it)
                        }
                    },
                    title,
                    messageText,
                    okButton,
                    true,
                    true,
                    WhiteLabelNavigator.DialogKind.BACKGROUND_LOCATION_RATIONALE
                )
            } else {
                application.permissionHelper.requestBluetoothScanPermission(
                    activity
                ) {
                    completion(it)
                }
            }
        }
    }
}
