package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.os.Parcelable
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageDisplayMode
import kotlinx.parcelize.Parcelize

/**
 * How a screen is shown: over the menu (overlay), replacing the current screen or on top of it,
 * in a browser tab, or as a bottom sheet (with its peek size, close bar and backdrop behaviour).
 * Screens receive it in their arguments.
 */
@Parcelize
data class DisplayAttributes(
    /** Shown full screen over the bottom menu. */
    val isOverlay: Boolean = false,
    /** Closed again when the user leaves it. */
    val dismissive: Boolean = false,
    /** Replaces the current screen; otherwise it is added on top of it. */
    val replaceContent: Boolean = true,
    /** The menu (up option) stays available. */
    val showUpOption: Boolean = false,
    val showCloseBar: Boolean = false,
    /** Part of the screen height a bottom sheet shows when collapsed. */
    val peekRatio: Float = 0f,
    /** Height in pixels a bottom sheet shows when collapsed. */
    val peekHeight: Int? = null,
    val isBottomSheet: Boolean = false,
    val fullHeight: Boolean = false,
    /** Web pages open in a browser tab instead of the in-app web view. */
    val openInBrowserTab: Boolean = false,
    /** Length of the screen's enter animation in milliseconds. */
    val animationDuration: Int = 0,
    val dismissOnBackdropTap: Boolean = true,
    /** Corner radius of a bottom sheet in dp. */
    val cornerRadius: Int = 0,
    /** A detail screen lists the sites near the consumer. */
    val showNearbySites: Boolean = true
) : Parcelable {

  /** The content uses the whole width (a full screen, not a bottom sheet). */
  val fillContentWidth: Boolean
    get() = !isBottomSheet

  /** Added over the current screen instead of replacing it. */
  val showOnTop: Boolean
    get() = !replaceContent

  object Factory {
    /** A bottom sheet added over the current screen. */
    @JvmStatic
    fun bottomSheet(peekRatio: Float, fullHeight: Boolean, peekHeight: Int, dismissOnBackdropTap: Boolean, cornerRadius: Int) =
        DisplayAttributes(
            isOverlay = true, replaceContent = false, showCloseBar = true, peekRatio = peekRatio,
            peekHeight = peekHeight, isBottomSheet = true, fullHeight = fullHeight,
            dismissOnBackdropTap = dismissOnBackdropTap, cornerRadius = cornerRadius)
  }

  companion object {
    /** A screen replacing the current one, with the menu shown. */
    @JvmStatic
    fun standard() = DisplayAttributes()

    /** The start screen. */
    @JvmStatic
    fun home() = DisplayAttributes(replaceContent = true, showUpOption = false)

    /** A web page, full screen over the menu and on top of the screen that opened it. */
    @JvmStatic
    fun webPage() = DisplayAttributes(isOverlay = true, replaceContent = false)

    /** As the hero (menu item) asks: full screen, windowed, with the menu, or in a browser tab. */
    @JvmStatic
    fun fromHeroImage(heroImage: HeroImage?): DisplayAttributes {
      val mode = heroImage?.displayMode
      return DisplayAttributes(
          isOverlay = mode == HeroImageDisplayMode.FULL_SCREEN,
          replaceContent = mode != HeroImageDisplayMode.WINDOWED,
          showUpOption = mode == HeroImageDisplayMode.SHOW_MENU,
          openInBrowserTab = mode == HeroImageDisplayMode.BROWSER_TAB)
    }
  }
}
