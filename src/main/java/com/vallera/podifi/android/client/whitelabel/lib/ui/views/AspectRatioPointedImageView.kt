package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import drawing.DrawerHolder
import drawing.TextDrawer

/**
 * A hero tile's picture with, drawn over it, an optional counter (the drawer: stamps or points)
 * and an optional text (the text drawer).
 */
class AspectRatioPointedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
  private var drawer: DrawerHolder? = null
  private var textDrawer: TextDrawer? = null

  fun setDrawer(drawer: DrawerHolder?) {
    this.drawer = drawer
    invalidate()
  }

  fun setTextDrawer(textDrawer: TextDrawer?) {
    this.textDrawer = textDrawer
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawer?.draw(canvas, width, height)
    textDrawer?.draw(canvas, width, height)
  }
}
