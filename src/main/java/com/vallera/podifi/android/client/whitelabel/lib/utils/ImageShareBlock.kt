/*
 * Saves the requested share image on the dependencies' IO dispatcher. If that yields a URI, it
 * opens a system chooser that sends the URI as an image. ImageShareBlock is the suspend-function
 * value that runs this, and it does not use the scope it is given.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Intent
import com.imocarwash.belux.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

private suspend fun executeShare(
    dependencies: ShareHelper.ShareDependencies,
    request: ShareHelper.ShareRequest,
) {
    val uri = withContext(dependencies.ioDispatcher, SaveShareImageBlock(dependencies, request))

    // A null URI ends the share without showing any chooser.
    if (uri != null) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.setType("image/*")
        // The read grant lets whichever app is chosen open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        dependencies.context.apply {
            startActivity(
                Intent.createChooser(
                    intent,
                    StringUtils.getString(
                        this,
                        R.string.EE_SHARE
                    )
                )
            )
        }
    }
}

/**
 * The image share launched by ShareHelper: the image is saved off the main thread, then the
 * chooser is shown.
 */
class ImageShareBlock(
    private val dependencies: ShareHelper.ShareDependencies,
    private val request: ShareHelper.ShareRequest
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    executeShare(dependencies, request)
  }
}
