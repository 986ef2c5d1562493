/*
 * Sets the text to the theme's primary text colour, read once when the view is constructed.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

/**
 * A text in the theme's primary text colour.
 */
class ThemedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
  init {
    // Skipped in the layout editor, and when the application is not a WhiteLabelApplication, so
    // the colour from attributes stays.
    if (!isInEditMode) {
      (context.applicationContext as? WhiteLabelApplication)?.let {
        setTextColor(it.appCache.configuration.themeHolder.getColour(ThemeHolder.ThemeColor.textPrimary))
      }
    }
  }
}
