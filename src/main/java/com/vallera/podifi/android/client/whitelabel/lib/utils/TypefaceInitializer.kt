package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Loads the holder's font; the default typeface when the font cannot be loaded.
 */
internal class TypefaceInitializer(private val holder: TypefaceHolder) : () -> Typeface {
  override fun invoke(): Typeface =
      try {
        ResourcesCompat.getFont(holder.context, holder.fontResId) ?: Typeface.DEFAULT
      } catch (e: Exception) {
        Typeface.DEFAULT
      }
}
