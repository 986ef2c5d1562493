package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Intent
import com.imocarwash.belux.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

private suspend fun executeShare(
    task: ShareHelper.ShareDependencies,
    listener: ShareHelper.ShareRequest,
) {
    // A null uri skips the chooser, so nothing is shared.
    val uri = withContext(task.ioDispatcher, ShareTaskExecuteBlock(task, listener))

    if (uri != null) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.setType("image/*")
        // Lets the app picked in the chooser read the stream uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        task.context.apply {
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
class ShareTaskExecuteContinuation(
    private val task: ShareHelper.ShareDependencies,
    private val request: ShareHelper.ShareRequest,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    executeShare(task, request)
  }
}
