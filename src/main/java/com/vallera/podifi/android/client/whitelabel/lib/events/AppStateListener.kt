package com.vallera.podifi.android.client.whitelabel.lib.events

import com.vallera.podifi.android.client.whitelabel.lib.AppCache

/**
 * Cache listener of the site locator; the same as [AppCache.AppStateListener].
 */
abstract class AppStateListener : AppCache.AppStateListener()
