package lifecycle

import android.app.Activity
import android.os.Build
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import timber.log.Timber

/**
 * Work on an activity's window once it is set up: colours the status bar with the theme.
 */
class ActivityWindowRunnable(private val activity: Activity) : Runnable {
  override fun run() {
    if (activity.isFinishing || activity.window == null) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        val theme = ThemeHolder.getThemeHolder(activity)
        activity.window.statusBarColor = theme.getColour(ThemeHolder.ThemeColor.statusBarColor)
      } catch (e: RuntimeException) {
        Timber.w(e, "Could not colour the status bar")
      }
    }
  }
}
