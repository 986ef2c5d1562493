// Stand-in for the Google Maps SDK MapsInitializer: readies the maps SDK once per process and
// tells the callback which renderer it chose. The plain map has one renderer, and the renderer
// is a number here (0: no preference). See README "Stand-ins".
package com.google.android.gms.maps;

import android.content.Context;

import java.util.Objects;

public final class MapsInitializer {
    private static Integer renderer;

    private MapsInitializer() {
    }

    /** preferredRenderer 0 asks for the default; the first call decides for the process. */
    public static synchronized void initialize(Context context, int preferredRenderer,
                                               OnMapsSdkInitializedCallback callback) {
        Objects.requireNonNull(context, "context");
        if (renderer == null) {
            renderer = preferredRenderer == 0 ? 1 : preferredRenderer;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
    }
}
