package callbacks

import app.screens.SiteLocatorFragment
import com.google.android.gms.maps.GoogleMap

/** Frames the site locator's camera once the map has loaded. */
class MapLoadedHandler(private val fragment: SiteLocatorFragment, private val map: GoogleMap) :
    GoogleMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        if (fragment.isAdded) {
            fragment.handleMapLoaded(map)
        }
    }
}
