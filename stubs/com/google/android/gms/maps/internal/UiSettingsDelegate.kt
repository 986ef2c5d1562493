// Stand-in for the Google Maps SDK's UI-settings delegate (what UiSettings hands its calls to):
// the map's on-screen controls, which the plain map does not have. See README "Stand-ins".
package com.google.android.gms.maps.internal

class UiSettingsDelegate {
    /** Puts every control back to the SDK's defaults: the plain map has none to put back. */
    fun applyDefaults() {
    }
}
