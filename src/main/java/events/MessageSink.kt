package events

import android.os.Bundle

/**
 * A further receiver of the app's analytics events.
 */
interface MessageSink {
  fun sendEvent(name: String, params: Bundle)
}
