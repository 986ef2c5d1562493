/*
 * Builds the app's colour palette and text overrides from bundled resources and the configuration
 * held in AppSettings. On construction each themed colour is resolved through getColourOverride,
 * which caches a string map of "overrideColours" on the shared AppSettings and parses the matching
 * entry, falling back to the resource colour. statusBarColor then copies the resolved primary and
 * transparent is fixed. The "overrideText" map is copied as strings and consulted by getString by
 * resource entry name. Callers obtain the instance through ThemeHolderProvider, which takes it
 * from the application's cached configuration.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import android.graphics.Color
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import settings.AppSettings
import java.util.EnumMap
import java.util.HashMap
import timber.log.Timber

class ThemeHolder(private val context: Context, private val configuration: AppSettings) {

  /**
   * Accepts either the enum constant name or its key, so "primaryDark" and "primary_dark" find the
   * same colour; a null or unmatched key returns null, as does themeLight or themeDark, which are
   * never stored.
   */
  fun getColour(key: String?): Int? {
    key
        ?.let {
          Timber.d("Looking for key: %s", key)
          for (colour in ThemeColor.values()) {
            if (colour.name == key || colour.key == key) {
              Timber.d("Looking for key: %s MATCH", key)
              return colours[colour]
            }
          }
        }
    return null
  }

  /**
   * Filled only in init; entries absent here fall back to TRANSPARENT in getColour(ThemeColor).
   */
  private val colours: EnumMap<ThemeColor, Int> = EnumMap(ThemeColor::class.java)

  /**
   * Keys are resource entry names; values are the configured strings after toString.
   */
  private val overrideTexts: HashMap<String, String> = hashMapOf()

  /**
   * Colours are resolved before the text overrides are read; getColourOverride fills the shared
   * colourOverrides cache on its first successful call.
   */
  init {
    colours[ThemeColor.primary] =
        getColourOverride(ThemeColor.primary, ContextCompat.getColor(context, R.color.primary))
    colours[ThemeColor.primaryDark] =
        getColourOverride(ThemeColor.primaryDark, ContextCompat.getColor(context, R.color.primary_dark))
    colours[ThemeColor.accent] =
        getColourOverride(ThemeColor.accent, ContextCompat.getColor(context, R.color.accent))
    colours[ThemeColor.background] =
        getColourOverride(ThemeColor.background, ContextCompat.getColor(context, R.color.background))
    colours[ThemeColor.textPrimary] =
        getColourOverride(ThemeColor.textPrimary, ContextCompat.getColor(context, R.color.text_primary))
    colours[ThemeColor.textSecondary] =
        getColourOverride(ThemeColor.textSecondary, ContextCompat.getColor(context, R.color.text_secondary))
    colours[ThemeColor.button] =
        getColourOverride(ThemeColor.button, ContextCompat.getColor(context, R.color.button))
    colours[ThemeColor.separator] =
        getColourOverride(ThemeColor.separator, ContextCompat.getColor(context, R.color.separator))
    colours[ThemeColor.formSeparator] =
        getColourOverride(ThemeColor.formSeparator, ContextCompat.getColor(context, R.color.form_separator))
    colours[ThemeColor.cardBase] =
        getColourOverride(ThemeColor.cardBase, ContextCompat.getColor(context, R.color.card_base))
    colours[ThemeColor.stampCounterBackground] =
        getColourOverride(ThemeColor.stampCounterBackground,
            ContextCompat.getColor(context, R.color.stampcounter_background))
    colours[ThemeColor.stampCounterText] =
        getColourOverride(ThemeColor.stampCounterText,
            ContextCompat.getColor(context, R.color.stampcounter_text))
    colours[ThemeColor.actionBarText] =
        getColourOverride(ThemeColor.actionBarText, ContextCompat.getColor(context, R.color.actionbar_text))
    colours[ThemeColor.fabBackgroundTint] =
        getColourOverride(ThemeColor.fabBackgroundTint,
            ContextCompat.getColor(context, R.color.fab_background_tint))
    colours[ThemeColor.bottomMenu] =
        getColourOverride(ThemeColor.bottomMenu,
            ContextCompat.getColor(context, R.color.bottom_menu_bar_background_color))
    colours[ThemeColor.bottomMenuSelected] =
        getColourOverride(ThemeColor.bottomMenuSelected,
            ContextCompat.getColor(context, R.color.bottom_menu_bar_selected_background_color))
    colours[ThemeColor.bottomMenuTextSelected] =
        getColourOverride(ThemeColor.bottomMenuTextSelected,
            ContextCompat.getColor(context, R.color.bottom_menu_bar_selected_background_color))
    colours[ThemeColor.bottomMenuText] =
        getColourOverride(ThemeColor.bottomMenuText,
            ContextCompat.getColor(context, R.color.bottom_menu_bar_selected_background_color))
    colours[ThemeColor.buttonText] =
        getColourOverride(ThemeColor.buttonText, ContextCompat.getColor(context, R.color.button_text))
    colours[ThemeColor.textButton] =
        getColourOverride(ThemeColor.textButton, ContextCompat.getColor(context, R.color.text_button))

    // Set after primary, so it copies the resolved value, including any configured override.
    colours[ThemeColor.statusBarColor] = colours[ThemeColor.primary]!!
    colours[ThemeColor.transparent] = Color.TRANSPARENT

    val themeConfiguration = configuration.configuration.asMap()

    // Each value is stored via toString; without an "overrideText" map, overrideTexts stays empty
    // and getString uses resources only.
    val overrideTextsFromConfiguration = themeConfiguration["overrideText"] as Map<String, Any?>?
    val overrideTextsJustStrings = hashMapOf<String, String>()
    if (overrideTextsFromConfiguration != null) {
      for ((key, value) in overrideTextsFromConfiguration) {
        overrideTextsJustStrings[key] = value.toString()
      }
    }
    overrideTexts.putAll(overrideTextsJustStrings)
  }

  /**
   * Never null: a colour missing from the map comes back as TRANSPARENT.
   */
  fun getColour(which: ThemeColor): Int = colours[which] ?: Color.TRANSPARENT

  companion object {
    /**
     * One provider shared by every getThemeHolder call.
     */
    val provider = ThemeHolderProvider()

    @JvmStatic
    fun getThemeHolder(context: Context): ThemeHolder = provider.getThemeHolder(context)
  }

  class ThemeHolderProvider {
    /**
     * Returns the holder stored on the cached configuration, so all callers share that one
     * instance rather than building a new one.
     */
    fun getThemeHolder(context: Context): ThemeHolder =
        (context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
  }

  fun getString(@StringRes resourceId: Int): String {
    // The key is the resource's entry name, e.g. R.string.EE_EXPIRY_TITLE looks up
    // "EE_EXPIRY_TITLE"; an override with that key wins over the resource string.
    val key = this.context.resources.getResourceEntryName(resourceId)

    var overrideText = overrideTexts[key]
    if (overrideText == null) {
      overrideText = this.context.getString(resourceId)
    }
    return overrideText
  }

  fun getColourOverride(key: ThemeColor, defaultValue: Int): Int {
    // colourOverrides is built once on the shared AppSettings and reused by later calls. An
    // empty map is stored when there are no overrides, so the config is not read again. While
    // configuration.configuration is null, it stays null and each call retries.
    if (configuration.colourOverrides == null) {
      configuration.configuration
          ?.let { config ->
            val colourOverridesInConfig = config.asMap()["overrideColours"] as Map<String, Any>?
            // Copying from map with any values to all string map
            configuration.colourOverrides = hashMapOf()
            colourOverridesInConfig
                .takeIf { (it?.size ?: 0) > 0 }
                ?.let {
                  for ((colourKey, value) in it) {
                    configuration.colourOverrides?.put(colourKey, value.toString())
                  }
                }
          }
    }
    // Looked up by the snake_case key, not the enum constant name.
    val overriddenColour = configuration.colourOverrides?.get(key.key)
    return when (overriddenColour) {
      null -> defaultValue
      else ->
        try {
          // Color.parseColor takes forms like "#RRGGBB" or "#AARRGGBB"; an unparsable value is
          // logged and the resource default is used.
          Color.parseColor(overriddenColour)
        } catch (e: IllegalArgumentException) {
          Timber.e(e, "Could not parse color string: %s", overriddenColour)
          defaultValue
        }
    }
  }

  /**
   * key is the name used in the configuration's override maps and is also accepted by
   * getColour(String).
   */
  enum class ThemeColor(val key: String) {
    primary("primary"),
    primaryDark("primary_dark"),
    accent("accent"),
    background("background"),
    textPrimary("text_primary"),
    textSecondary("text_secondary"),
    button("button"),
    separator("separator"),
    formSeparator("form_separator"),
    cardBase("card_base"),
    stampCounterBackground("stampcounter_background"),
    stampCounterText("stampcounter_text"),
    actionBarText("actionbar_text"),
    fabBackgroundTint("fab_background_tint"),
    themeLight("theme_light"),
    themeDark("theme_dark"),
    bottomMenu("bottom_menu"),
    bottomMenuSelected("bottom_menu_selected"),
    bottomMenuText("bottom_menu_text"),
    bottomMenuTextSelected("bottom_menu_text_selected"),
    buttonText("button_text"),
    textButton("text_button"),
    statusBarColor("status_bar_color"),
    transparent("transparent")
  }
}
