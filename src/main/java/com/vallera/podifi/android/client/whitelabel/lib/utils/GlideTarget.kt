package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads a bitmap for one view (whose size decides the load) and shows it in another (often the
 * same) view.
 */
class GlideTarget(view: ImageView, private val target: ImageView) : CustomViewTarget<ImageView, Bitmap>(view) {
  override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
    target.setImageBitmap(resource)
  }

  override fun onLoadFailed(errorDrawable: Drawable?) {
    target.setImageDrawable(errorDrawable)
  }

  override fun onResourceCleared(placeholder: Drawable?) {
    target.setImageDrawable(placeholder)
  }
}
