package analytics

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/** The Dynatrace (performance monitoring) agent's tracker, set as the app tracker's external provider. */
class DynatraceTracker(val application: WhiteLabelApplication) : AnalyticsProviderImpl() {

  companion object {
    /** The agent's monitored domains: trimmed, lower-case, distinct, without blanks; null when none is left. */
    @JvmStatic
    fun normalizeDomains(vararg domains: String?): Array<String>? {
      val result = domains.mapNotNull { it?.trim()?.lowercase() }.filter { it.isNotEmpty() }.distinct()
      return if (result.isEmpty()) null else result.toTypedArray()
    }
  }
}
