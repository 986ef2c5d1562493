package com.vallera.podifi.android.client.whitelabel.lib.utils

/**
 * The analytics events under the names the wallet list uses; see [AnalyticsTracker].
 */
object EventTracker {
  object Event {
    @JvmField val RESOURCE_DELETE = AnalyticsTracker.AnalyticsEvent.RESOURCE_DELETE
  }
}
