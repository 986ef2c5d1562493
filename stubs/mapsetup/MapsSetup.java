// Stand-in for the Google Maps SDK MapsInitializer: readies the maps SDK once per process and
// tells the callback which renderer it chose. The plain map has one renderer. See README
// "Stand-ins".
package mapsetup;

import android.content.Context;

import java.util.Objects;

public final class MapsSetup {
    public interface Callback {
        void onMapsSdkInitialized(int renderer);
    }

    private static Integer renderer;

    private MapsSetup() {
    }

    /** preferredRenderer 0 asks for the default; the first call decides for the process. */
    public static synchronized void initialize(Context context, int preferredRenderer, Callback callback) {
        Objects.requireNonNull(context, "context");
        if (renderer == null) {
            renderer = preferredRenderer == 0 ? 1 : preferredRenderer;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
    }
}
