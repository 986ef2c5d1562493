package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Grows a view from its current height to targetHeight; at the end it wraps its content.
 */
class ExpandAnimation(private val view: View, private val targetHeight: Int) : Animation() {
  override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
    view.layoutParams.height =
        if (interpolatedTime >= 1f) ViewGroup.LayoutParams.WRAP_CONTENT
        else maxOf(1, (targetHeight * interpolatedTime).toInt())
    view.requestLayout()
  }

  override fun willChangeBounds(): Boolean = true
}
