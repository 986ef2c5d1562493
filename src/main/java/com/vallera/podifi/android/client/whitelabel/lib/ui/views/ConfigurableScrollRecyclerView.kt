package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose scrolling can be turned off (e.g. when it sits inside another scrolling list).
 */
class ConfigurableScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
  var scrollingEnabled: Boolean = true

  /** With scrolling off the list lays out at full height, and whatever holds it scrolls it. */
  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    super.onMeasure(widthSpec, if (scrollingEnabled) heightSpec else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
  }

  override fun canScrollVertically(direction: Int): Boolean = scrollingEnabled && super.canScrollVertically(direction)

  override fun canScrollHorizontally(direction: Int): Boolean = scrollingEnabled && super.canScrollHorizontally(direction)

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean = scrollingEnabled && super.onInterceptTouchEvent(e)

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(e: MotionEvent): Boolean = scrollingEnabled && super.onTouchEvent(e)
}
