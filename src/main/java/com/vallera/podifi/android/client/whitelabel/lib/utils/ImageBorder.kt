package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import android.util.TypedValue

/**
 * The configured border around feed images (in dp), in pixels.
 */
class ImageBorder(context: Context, widthDp: Number?) {
  val width: Int = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, widthDp?.toFloat() ?: 0f, context.resources.displayMetrics).toInt()
}
