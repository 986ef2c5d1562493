/*
 * Measures the grid at the full height of its rows when expanded, so an outer scrolling container
 * does the scrolling. It can also drop drags and touches. setExpanded requests a layout so that
 * the new mode takes effect on the next pass.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.GridView

/**
 * A grid that, when expanded, is as tall as all its rows (for use inside a scrolling list), and
 * that can ignore touches.
 */
class ExpandableHeightGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridView(context, attrs) {
  private var expanded = false
  private var disableTouchEvents = false

  fun setExpanded(expanded: Boolean) {
    this.expanded = expanded
    requestLayout()
  }

  fun setDisableTouchEvents(disable: Boolean) {
    disableTouchEvents = disable
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    if (expanded) {
      // Shifting by two keeps the size within the bits a measure spec holds for it, so AT_MOST
      // sets no real limit and every row is measured.
      val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
      super.onMeasure(widthMeasureSpec, expandSpec)
      // Keeps later layouts at the full height; nothing is stored when there are no layout params.
      layoutParams?.height = measuredHeight
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
  }

  /**
   * Move events are consumed while touches are off, so the grid never scrolls; other events pass
   * on.
   */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
      if (disableTouchEvents && ev.action == MotionEvent.ACTION_MOVE) true else super.dispatchTouchEvent(ev)

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean = !disableTouchEvents && super.onTouchEvent(ev)
}
