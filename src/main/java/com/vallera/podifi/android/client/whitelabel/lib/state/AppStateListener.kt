package com.vallera.podifi.android.client.whitelabel.lib.state

/**
 * Told when the consumer's wallet changed or must be fetched again; registered with
 * AppCache.addListener. [com.vallera.podifi.android.client.whitelabel.lib.AppCache.AppStateListener]
 * is the full listener.
 */
interface AppStateListener {
  fun onMyStuffUpdated() {}

  fun onRefreshRequested() {}
}
