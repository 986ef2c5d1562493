/*
 * Moves a ViewPager2 forward one page every five seconds with a runnable that re-posts itself on
 * the main thread, wrapping from the last page back to the first. A page callback, registered at
 * construction, saves each selected image to preferences. resume() and pause() start and stop the
 * loop, and the running flag stops a second resume from queuing a second loop.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2

/**
 * Turns the welcome carousel's pages every few seconds while resumed, and remembers the picture
 * last shown.
 */
class AutoScroller(
    private val pager: ViewPager2,
    private val adapter: ImagePagerAdapter,
    private val preferences: AppPreferences
) {
  private val handler = Handler(Looper.getMainLooper())
  private var running = false

  private val tick = object : Runnable {
    override fun run() {
      val count = adapter.itemCount
      if (count > 1) {
        pager.setCurrentItem((pager.currentItem + 1) % count, true)
      }
      // The runnable re-posts itself even with one page or none, so the loop keeps running until
      // pause removes it.
      handler.postDelayed(this, INTERVAL_MS)
    }
  }

  init {
    pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        if (position in adapter.images.indices) {
          preferences.setLastWelcomeImageShown(adapter.images[position])
        }
      }
    })
  }

  fun resume() {
    if (running) return
    running = true
    handler.postDelayed(tick, INTERVAL_MS)
  }

  fun pause() {
    running = false
    handler.removeCallbacks(tick)
  }

  companion object {
    const val INTERVAL_MS = 5000L
  }
}
