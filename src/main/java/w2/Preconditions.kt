package w2

import android.content.Context
import android.content.Intent
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import ne.CustomTabColors

/**
 * Helpers for the navigator and the application: wallet items to cards, custom tab intents,
 * monitored domains and the launcher badge count.
 */
class Preconditions {

  /** A custom tab coloured with the theme's primary and accent colours, showing the page title. */
  fun createCustomTabsIntent(context: Context, colors: CustomTabColors): CustomTabsIntent {
    val params = CustomTabColorSchemeParams.Builder()
        .setToolbarColor(colors.primaryColor)
        .setSecondaryToolbarColor(colors.accentColor)
        .build()
    return CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(params)
        .setShowTitle(colors.title != null)
        .build()
  }

  companion object {
    const val ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"

    /** Each wallet item (an offer or a loyalty scheme) as a card; a null list gives none. */
    @JvmStatic
    fun toDisplayableCards(items: List<Any?>?): List<DisplayableCard> =
        items?.filterNotNull()?.map { DisplayableCard.from(it) } ?: emptyList()

    /** Trimmed, lower-case, distinct domains without blanks; null when none is left. */
    @JvmStatic
    fun normalizeDomains(vararg domains: String?): Array<String>? {
      val result = domains.mapNotNull { it?.trim()?.lowercase() }.filter { it.isNotEmpty() }.distinct()
      return if (result.isEmpty()) null else result.toTypedArray()
    }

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
}
