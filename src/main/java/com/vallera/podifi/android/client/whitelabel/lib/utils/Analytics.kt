package com.vallera.podifi.android.client.whitelabel.lib.utils

/**
 * The analytics events under the names the save-to-wallet button uses; see [AnalyticsTracker].
 */
object Analytics {
  object AnalyticsEvent {
    @JvmField val RESOURCE_ADD_TO_GOOGLE_WALLET = AnalyticsTracker.AnalyticsEvent.RESOURCE_ADD_TO_GOOGLE_WALLET
  }
}
