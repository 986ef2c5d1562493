package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The hero and feed grids. Their items change in place while the cache updates, so predictive
 * item animations are off.
 */
class CustomGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
  override fun supportsPredictiveItemAnimations(): Boolean = false
}
