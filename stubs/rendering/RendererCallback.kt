// Stand-in for the app's Google Maps SDK renderer callback (OnMapsSdkInitializedCallback):
// logs which renderer mapsetup.MapsSetup chose. See README "Stand-ins".
package rendering

import android.util.Log
import mapsetup.MapsSetup

enum class RendererCallback : MapsSetup.Callback {
    INSTANCE;

    override fun onMapsSdkInitialized(renderer: Int) {
        Log.d("Maps", "Maps renderer: $renderer")
    }
}
