package callbacks

import app.screens.SiteLocatorFragment
import maps.MapController

/** Frames the site locator's camera once the map has loaded. */
class MapLoadedHandler(private val fragment: SiteLocatorFragment, private val map: MapController) :
    MapController.OnMapLoadedCallback {
    override fun onMapLoaded() {
        if (fragment.isAdded) {
            fragment.handleMapLoaded(map)
        }
    }
}
