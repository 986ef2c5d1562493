package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * The card section of a detail screen: binds the card (see [RewardCardViewPopulator]) without its
 * picture (the screen's image section shows it) and its description, shown cut to a few lines
 * (mode 2, with the details button) or whole (mode 1).
 */
class ResourceCardBinder private constructor(
    val holder: ResourceViewHolder,
    private val card: DisplayableCard?,
    fragment: Fragment
) {
  private val fragmentRef = WeakReference(fragment)
  private var populator: RewardCardViewPopulator? = null
  private var description: String? = null
  private var mode = 0

  fun bind() {
    val fragment = fragmentRef.get() ?: return
    populator = card?.let { RewardCardViewPopulator.create(holder, it, fragment) }?.hideImage()
  }

  /** 1 shows the whole description, 2 the cut one with the details button. */
  fun setMode(mode: Int) {
    this.mode = mode
    if (mode == 1) {
      populator?.setMessageMaxLines(Int.MAX_VALUE)
      populator?.showMessage(description)
      holder.moreButton?.visibility = View.GONE
    } else if (mode == 2) {
      holder.moreButton?.visibility = View.VISIBLE
    }
  }

  fun setDescription(text: String?) {
    description = text
    populator?.showMessage(text)
  }

  fun hideDescription() {
    populator?.hideFields()
  }

  companion object {
    @JvmStatic
    fun create(holder: ResourceViewHolder, card: DisplayableCard?, fragment: Fragment) = ResourceCardBinder(holder, card, fragment)
  }
}
