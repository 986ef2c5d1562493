/*
 * Downloads an image through Glide, inserts it into the device's picture gallery and returns its
 * content uri for sharing. Any failure gives null.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.bumptech.glide.Glide
import timber.log.Timber

/**
 * Saves images to share in the device's picture gallery (Glide fetches them).
 */
class DefaultImageStore(private val context: Context) : ImageStore {
  override fun saveImage(url: String): Uri? {
    return try {
      // submit().get() blocks until the bitmap has loaded, so the caller must not be on the main
      // thread.
      val bitmap = Glide.with(context.applicationContext).asBitmap().load(url).submit().get()
      @Suppress("DEPRECATION")
      val saved = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "share", null)
      if (saved == null) null else Uri.parse(saved)
    } catch (e: Exception) {
      Timber.w(e, "Could not save image to share: %s", url)
      null
    }
  }
}
