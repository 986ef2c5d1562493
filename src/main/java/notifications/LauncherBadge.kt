package notifications

import android.content.Context
import android.content.Intent

/** The unread count on the launcher icon's badge. */
object LauncherBadge {
  const val ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"

  /**
   * Sends the unread count to the launcher's badge (launchers that support the badge broadcast
   * show it). False when the broadcast could not be sent.
   */
  @JvmStatic
  fun applyBadgeCount(context: Context, count: Int): Boolean {
    return try {
      val intent = Intent(ACTION_BADGE_COUNT_UPDATE)
      intent.putExtra("badge_count", maxOf(count, 0))
      intent.putExtra("badge_count_package_name", context.packageName)
      context.sendBroadcast(intent)
      true
    } catch (e: Exception) {
      false
    }
  }
}
