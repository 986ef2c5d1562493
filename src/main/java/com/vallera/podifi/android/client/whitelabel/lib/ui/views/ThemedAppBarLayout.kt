/*
 * App bar layout that paints its background with the theme's primary colour when attached, unless
 * it contains a collapsing_toolbar view. A ThemeHelper, created on first use, handles the XML
 * attributes in init and the background painting on attach. Attach stops without painting if the
 * helper's contextRef yields null.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import app.ui.content.ThemeHelper

class ThemedAppBarLayout(context: Context, attrs: AttributeSet): AppBarLayout(context, attrs) {

  /**
   * The getHelper call in init is the first access, so the helper exists from construction onward.
   */
  private val lazyHelper = lazy { ThemeHelper(this.context) }

  init {
    getHelper().setup(attrs)
  }

  fun getHelper(): ThemeHelper = lazyHelper.value

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (findViewById<View>(R.id.collapsing_toolbar) != null) return
    val helper = getHelper()
    val context = helper.contextRef.get() ?: return
    val app = context.applicationContext as WhiteLabelApplication
    val primaryColor = app.appCache.configuration.themeHolder.getColour(ThemeHolder.ThemeColor.primary)
    helper.applyBackground(this, primaryColor)
  }


}
