/*
 * Shares content either as plain text through a chooser or, for type 1, as an image via
 * ImageShareBlock launched in a main-thread coroutine. share is the entry point. A null context is
 * logged and dropped. An image share that needs a permission not yet granted asks the permission
 * helper through the main activity, and the share is launched only from that request's callback.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import android.content.Intent
import com.imocarwash.belux.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ShareHelper {
    class ShareDependencies(val context: Context) {
        /**
         * A new scope is built for each image share, since launchShare creates a new
         * ShareDependencies each time.
         */
        val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
        val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
        val store: ImageStore = DefaultImageStore(context)
    }

    class ShareRequest(
        val text: String,
        val type: Int
    )

    fun launchShare(
        request: ShareRequest,
        context: Context
    ) {
        // type 1 shares an image in a coroutine
        if (request.type == 1) {
            val dependencies = ShareDependencies(context)
            // Passing ImageShareBlock as the launch block means it runs as a suspending
            // CoroutineScope extension with these dependencies.
            dependencies.scope.launch(block = ImageShareBlock(dependencies, request))
        } else {
            // text only sharing
            val sendIntent: Intent = Intent(Intent.ACTION_SEND)
            // Every type other than 1 takes this path, and only request.text is sent.
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, request.text)
            context.startActivity(
                Intent.createChooser(
                    sendIntent,
                    StringUtils.getString(context, R.string.EE_SHARE)
                )
            )
        }
    }

    fun share(
        request: ShareRequest,
        context: Context?
    ) {
        if (context != null) {
            // The permission check applies only to type 1, so text shares skip it.
            if (AppUtils.needsImagePermission() && !AppUtils.hasImagePermission() &&
                request.type == 1
            ) {
                val app = AppUtils.getApplication(context)
                val activity = app.getMainActivityRef().get()
                // If the main activity reference has been cleared, or there is no permission
                // helper, nothing is shared and nothing is logged.
                if (activity != null) {
                    app.permissionHelper?.requestPermission(activity) {
                        launchShare(request, context)
                    }
                }
            } else {
                launchShare(request, context)
            }
        } else {
            Timber.w("Cannot share as context is null")
        }
    }
}
