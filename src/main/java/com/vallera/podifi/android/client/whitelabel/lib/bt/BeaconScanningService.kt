/*
 * Watches Bluetooth LE advertisements for the channel's configured beacon and records when it was
 * last seen. A bound client calls setScanningEnabled, which sets the flag and posts a start or
 * stop message. The main-looper handler then runs startScan or stopScan, so the scanner is driven
 * from the main thread. scanCallback reads each result through proximityUuid, and onDestroy ends
 * any running scan.
 */
package com.vallera.podifi.android.client.whitelabel.lib.bt

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import java.util.Locale
import timber.log.Timber

/**
 * Scans for the channel's Bluetooth beacons (iBeacon advertisements whose proximity UUID is the
 * configured beacon id) with the platform's Bluetooth LE scanner, while scanning is enabled and
 * the permission is granted. Bound by the application; message 1 on [handler] starts a scan,
 * message 2 stops it.
 */
class BeaconScanningService : Service() {

    inner class LocalBinder : Binder() {
        /**
         * Hands back the service object itself, so a client bound in the same process calls its
         * methods directly.
         */
        fun getService(): BeaconScanningService = this@BeaconScanningService
    }

    private val binder = LocalBinder()
    /**
     * True only between a successful startScan and the next stopScan; it keeps a second start from
     * registering the callback twice and lets stopScan skip when nothing runs.
     */
    private var scanning = false
    /**
     * Read when the message is handled, not when it is posted: enabling then quickly disabling
     * leaves a queued start that finds this false and does nothing.
     */
    private var scanningEnabled = false

    /** The main activity while it is in the foreground. */
    var activity: WhiteLabelMainActivity? = null

    /** The last time the channel's beacon was seen, or 0. */
    private var lastBeaconSeen = 0L

    val handler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            MSG_START_SCAN -> startScan()
            MSG_STOP_SCAN -> stopScan()
        }
        true
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val data = result.scanRecord?.getManufacturerSpecificData(APPLE_COMPANY_ID) ?: return
            val uuid = proximityUuid(data) ?: return
            val beaconId = (application as WhiteLabelApplication).appCache.getSettings().getBeaconId()
            // Compared ignoring case because proximityUuid gives lower-case hex, whatever case the
            // configured id uses.
            if (beaconId != null && uuid.equals(beaconId, ignoreCase = true)) {
                lastBeaconSeen = System.currentTimeMillis()
                Timber.d("Channel beacon seen, rssi %s", result.rssi)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Stopping here unregisters scanCallback, so the scan does not outlive the service.
        stopScan()
        super.onDestroy()
    }

    fun setScanningEnabled(enabled: Boolean) {
        scanningEnabled = enabled
        handler.sendEmptyMessage(if (enabled) MSG_START_SCAN else MSG_STOP_SCAN)
    }

    fun attachActivity(activity: WhiteLabelMainActivity) {
        this.activity = activity
    }

    @SuppressLint("MissingPermission")
    private fun startScan() {
        if (scanning || !scanningEnabled || !hasScanPermission()) {
            return
        }
        // A missing manager, adapter or scanner, or Bluetooth switched off, returns without
        // setting scanning, so a later start message can try again.
        val scanner = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
            ?.adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return
        try {
            scanner.startScan(scanCallback)
            scanning = true
        } catch (e: RuntimeException) {
            Timber.w(e, "Cannot start the beacon scan")
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopScan() {
        if (!scanning) {
            return
        }
        // Cleared before the call, so a failing stop still leaves the service ready to start anew.
        scanning = false
        try {
            (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
                ?.adapter?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: RuntimeException) {
            Timber.w(e, "Cannot stop the beacon scan")
        }
    }

    private fun hasScanPermission(): Boolean {
        // From API 31 scanning needs BLUETOOTH_SCAN; earlier releases gate it on fine location.
        val permission = if (Build.VERSION.SDK_INT >= 31) Manifest.permission.BLUETOOTH_SCAN
        else Manifest.permission.ACCESS_FINE_LOCATION
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /** The proximity UUID of an iBeacon advertisement (0x02 0x15, then 16 bytes), or null. */
    private fun proximityUuid(data: ByteArray): String? {
        if (data.size < 18 || data[0].toInt() != 0x02 || data[1].toInt() != 0x15) {
            return null
        }
        // Bytes 2 to 17 give 32 hex digits, two per byte even when the byte is negative, split
        // 8-4-4-4-12: 0123456789abcdef0123456789abcdef becomes
        // 01234567-89ab-cdef-0123-456789abcdef.
        val hex = (2 until 18).joinToString("") { String.format(Locale.ROOT, "%02x", data[it]) }
        return "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-" +
            "${hex.substring(16, 20)}-${hex.substring(20)}"
    }

    companion object {
        const val MSG_START_SCAN = 1
        const val MSG_STOP_SCAN = 2
        private const val APPLE_COMPANY_ID = 0x004C
    }
}
