// Stand-in for the Google Maps SDK's UI-settings delegate (what UiSettings hands its calls to):
// the map's on-screen controls. The plain map only keeps the values. See README "Stand-ins".
package delegates

class UiSettingsDelegate {
    var zoomControlsEnabled = false
    var compassEnabled = true
    var mapToolbarEnabled = true

    /** Puts every control back to the SDK's defaults. */
    fun applyDefaults() {
        zoomControlsEnabled = false
        compassEnabled = true
        mapToolbarEnabled = true
    }
}
