package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.net.Uri

/**
 * Where images to share are saved.
 */
interface ImageStore {
  /** Saves the image at the URL and gives a content URI other apps can read; null on failure. Blocks. */
  fun saveImage(url: String): Uri?
}
