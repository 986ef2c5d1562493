package d0

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/** Handed to the SDK at start for its status reports about the application. */
class SdkStatusCallback(val application: WhiteLabelApplication)
