package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View

/**
 * Runs after the message of a reward card is laid out. While the "more" button can still expand
 * the message (it has its click listener), a message longer than maxLines is cut to maxLines with
 * the button shown, and a shorter one hides the button. Once expanded, the message stays whole.
 */
class LimitMessageLinesRunnable(
    private val populator: RewardCardViewPopulator,
    private val message: String?,
    private val maxLines: Int
) : Runnable {
  override fun run() {
    val text = populator.viewHolder.supportText
    val more = populator.viewHolder.moreButton ?: return
    if (message == null || !more.hasOnClickListeners()) return
    if (text.lineCount > maxLines) {
      populator.setMessageMaxLines(maxLines)
      more.visibility = View.VISIBLE
    } else {
      more.visibility = View.GONE
    }
  }
}
