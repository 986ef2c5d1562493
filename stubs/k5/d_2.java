// Stand-in for the Facebook SDK CallbackManager, under the short name the code uses: the host
// forwards its activity results with a(requestCode, resultCode, data), and the result reaches the
// callback registered for that request code (by LoginButton). See README "Stand-ins".
package k5;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns true when a callback took the result. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
