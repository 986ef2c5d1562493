package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView

/**
 * Web pages (of web, Facebook and Twitter screens) loaded ahead in hidden web views, so they
 * open at once. A page is kept for keepAliveSeconds after it was loaded; preload(null) drops the
 * expired pages and loads them again.
 */
class WebViewCache(private val keepAliveSeconds: Int) {
  private class Entry(val webView: WebView, val loadedAt: Long)

  private val entries = HashMap<String, Entry>()
  private val mainHandler = Handler(Looper.getMainLooper())

  /** The hidden web view holding the page, while it is fresh; null otherwise. */
  @Synchronized
  fun find(url: String?): WebView? {
    if (url.isNullOrEmpty()) return null
    val entry = entries[url] ?: return null
    return if (isFresh(entry)) entry.webView else null
  }

  /** Loads the pages (empty ones are skipped); null reloads the expired ones. */
  fun preload(urls: List<String>?) {
    mainHandler.post { load(urls) }
  }

  @Synchronized
  private fun load(urls: List<String>?) {
    val wanted = urls?.filter { it.isNotEmpty() }?.distinct() ?: entries.filterValues { !isFresh(it) }.keys.toList()
    val context = AppUtils.application ?: return
    for (url in wanted) {
      val old = entries[url]
      if (old != null && isFresh(old)) continue
      val webView = old?.webView ?: createWebView(context)
      webView.loadUrl(url)
      entries[url] = Entry(webView, SystemClock.elapsedRealtime())
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun createWebView(context: android.content.Context): WebView {
    val webView = WebView(context)
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    return webView
  }

  private fun isFresh(entry: Entry): Boolean =
      SystemClock.elapsedRealtime() - entry.loadedAt < keepAliveSeconds * 1000L
}
