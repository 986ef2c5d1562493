package rendering

import android.util.Log
import mapsetup.MapsSetup

/** The maps renderer callback (OnMapsSdkInitializedCallback) of WhiteLabelMainActivity: logs which renderer mapsetup.MapsSetup chose. */
enum class RendererCallback : MapsSetup.Callback {
    INSTANCE;

    override fun onMapsSdkInitialized(renderer: Int) {
        Log.d("Maps", "Maps renderer: $renderer")
    }
}
