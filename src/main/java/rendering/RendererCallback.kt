package rendering

import android.util.Log
import com.google.android.gms.maps.OnMapsSdkInitializedCallback

/** The maps renderer callback (OnMapsSdkInitializedCallback) of WhiteLabelMainActivity: logs which renderer MapsInitializer chose. */
enum class RendererCallback : OnMapsSdkInitializedCallback {
    INSTANCE;

    override fun onMapsSdkInitialized(renderer: Int) {
        Log.d("Maps", "Maps renderer: $renderer")
    }
}
