package app.logging

import android.util.Log
import timber.log.Timber

/**
 * Log tree for debug builds: every message reaches the system log, tagged with the class that
 * logged it unless a tag was given.
 */
class DebugTree : Timber.Tree() {
  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    Log.println(priority, tag ?: callerTag(), message)
  }

  private fun callerTag(): String {
    val frame = Throwable().stackTrace.firstOrNull { element ->
      LOGGING_PACKAGES.none { element.className.startsWith(it) }
    } ?: return "App"
    return frame.className.substringAfterLast('.').substringBefore('$')
  }

  private companion object {
    val LOGGING_PACKAGES = listOf("app.logging.", "timber.log.")
  }
}
