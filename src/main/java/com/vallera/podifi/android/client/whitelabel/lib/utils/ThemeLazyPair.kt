package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context

/**
 * An optional theme number from the configuration (e.g. the point's height position), read once.
 */
class ThemeLazyPair(@Suppress("UNUSED_PARAMETER") context: Context, configured: Number?) {
  val isPresent: Boolean = configured != null

  val value: Double = configured?.toDouble() ?: 0.0
}
