package customtabs

import android.content.Context
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/** Builds the intents that open a page in a custom browser tab. */
class CustomTabsIntentFactory {

  /** A custom tab coloured with the theme's primary and accent colours, showing the page title. */
  fun createCustomTabsIntent(context: Context, colors: CustomTabColors): CustomTabsIntent {
    val params = CustomTabColorSchemeParams.Builder()
        .setToolbarColor(colors.primaryColor)
        .setSecondaryToolbarColor(colors.accentColor)
        .build()
    return CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(params)
        .setShowTitle(colors.title != null)
        .build()
  }
}
