package ph

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/** The performance monitoring agent's tracker, set as the app tracker's external provider. */
class AnalyticsTracker(val application: WhiteLabelApplication) : AnalyticsProviderImpl()
