package com.vallera.podifi.android.client.whitelabel.lib.cache

import com.vallera.podifi.android.client.whitelabel.lib.AppCache

/**
 * Cache listener of the browse screens; the same as [AppCache.AppStateListener].
 */
abstract class AppStateListener : AppCache.AppStateListener()
