package analytics;

import android.os.Bundle;

/**
 * Records an analytics event, with its origin, name and parameters.
 */
public interface EventLogger {
    void logEvent(String origin, String name, Bundle params);
}
