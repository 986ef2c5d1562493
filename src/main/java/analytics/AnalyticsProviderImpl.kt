package analytics

import android.os.Bundle
import timber.log.Timber

/**
 * The external (performance monitoring) analytics provider's event log. The monitoring agent is
 * not part of this build, so events go to the app's log.
 */
open class AnalyticsProviderImpl {

    open fun logEvent(name: String, params: Bundle?) {
        Timber.d("External analytics event %s: %s", name, params)
    }
}
