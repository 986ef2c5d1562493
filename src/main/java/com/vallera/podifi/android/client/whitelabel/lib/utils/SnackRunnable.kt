package com.vallera.podifi.android.client.whitelabel.lib.utils

import com.google.android.material.snackbar.Snackbar

/**
 * Shows a queued snackbar; the queue is pending until it is dismissed.
 */
class SnackRunnable(
    private val queue: SnackbarHelper,
    private val snackbar: Snackbar
) : Runnable {
  override fun run() {
    queue.pending = true
    snackbar.addCallback(object : Snackbar.Callback() {
      override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        queue.pending = false
      }
    })
    snackbar.show()
  }
}
