package analytics

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/** The Dynatrace (performance monitoring) agent's tracker, set as the app tracker's external provider. */
class DynatraceTracker(val application: WhiteLabelApplication) : AnalyticsProviderImpl()
