package analyticsevents;

import android.os.Bundle;

/**
 * Receives the parameters of an analytics event.
 */
public interface EventReceiver {
    void onEvent(Bundle params);
}
