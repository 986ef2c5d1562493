package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.imocarwash.belux.R
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Tracks snackbar state and reads the message text of a snackbar.
 */
class SnackbarHelper {
    var pending = false
    var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Returns null when the snackbar view has no snackbar_text TextView or its text is null.
     */
    fun getSnackbarText(snackbar: Snackbar): String? {
        val textId = R.id.snackbar_text
        val textView = snackbar.view.findViewById<TextView>(
            textId
        )
        return textView?.text?.toString()
    }

    /** The snackbar's text, for the log. */
    fun describe(snackbar: Snackbar): String = getSnackbarText(snackbar) ?: "<no text>"
}
