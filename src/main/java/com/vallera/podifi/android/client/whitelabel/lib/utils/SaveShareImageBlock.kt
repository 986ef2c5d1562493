package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the image of an image share (the request's text is its URL) and gives its content URI,
 * or null when it could not be saved.
 */
class SaveShareImageBlock(
    private val dependencies: ShareHelper.ShareDependencies,
    private val request: ShareHelper.ShareRequest
) : suspend (CoroutineScope) -> Uri? {
  override suspend fun invoke(scope: CoroutineScope): Uri? = dependencies.store.saveImage(request.text)
}
