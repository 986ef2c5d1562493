package com.vallera.podifi.android.client.whitelabel.lib

/**
 * Joins the SDK to the app's services once both exist; the application checks it is there before
 * push and logout handling.
 */
class SdkBridge(val application: WhiteLabelApplication)
