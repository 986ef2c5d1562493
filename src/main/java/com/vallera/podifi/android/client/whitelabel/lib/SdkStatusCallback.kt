package com.vallera.podifi.android.client.whitelabel.lib

/** Handed to the SDK at start for its status reports about the application. */
class SdkStatusCallback(val application: WhiteLabelApplication)
