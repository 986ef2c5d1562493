/*
 * Tints the button's background and sets its text colour from the theme in the application's
 * cache, once, when the button is constructed.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

/**
 * A button in the theme's button and button text colours.
 */
class ThemedButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
  init {
    // Skipped in the layout editor, and when the application is not a WhiteLabelApplication, so
    // the default look stays.
    if (!isInEditMode) {
      (context.applicationContext as? WhiteLabelApplication)?.let {
        val theme = it.appCache.configuration.themeHolder
        // The tint list has a single colour, so every state gets the same tint.
        backgroundTintList = ColorStateList.valueOf(theme.getColour(ThemeHolder.ThemeColor.button))
        setTextColor(theme.getColour(ThemeHolder.ThemeColor.buttonText))
      }
    }
  }
}
