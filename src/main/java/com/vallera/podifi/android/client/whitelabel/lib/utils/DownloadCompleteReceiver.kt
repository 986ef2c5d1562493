/*
 * Receives DownloadManager completion broadcasts and shows the outcome through UiHelper. It looks
 * up the download named in the intent, reads that download's status and reacts only to success or
 * failure; any other status shows nothing. A failure reason is matched against the DownloadErrors
 * codes to pick the text, with the unknown error used when no code matches.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import com.imocarwash.belux.R

internal class DownloadCompleteReceiver(
    private val manager: DownloadManager,
    private val context: Context,
    private val helper: DownloadHelper
) : BroadcastReceiver() {
    override fun onReceive(
        ctx: Context,
        intent: Intent
    ) {
        // A missing extra gives -1.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor: Cursor = manager.query(query)
        // it shouldn't be empty, but just in case
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val status = cursor.getInt(columnIndex)

            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    // The text is resolved with the broadcast's context, but the message is shown
                    // in the context given to the constructor.
                    UiHelper.showMessage(
                        StringUtils.getString(
                            ctx,
                            R.string.EE_DOWNLOAD_COMPLETE
                        ), context
                    )
                }
                DownloadManager.STATUS_FAILED -> {
                    val columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                    val reason = cursor.getInt(columnReason)
                    // first known error code matching the reason, the unknown error when none does
                    var errorCode = 0
                    // any stops at the first code that returns true, so errorCode keeps the
                    // earliest match. For example, if codes() yields [a, b] and only b's reason
                    // equals the reported reason, errorCode becomes b.
                    DownloadErrors.codes().any { code ->
                        if (DownloadErrors.reasonOf(code) == reason) {
                            errorCode = code
                            true
                        } else {
                            false
                        }
                    }
                    // 0 means no code matched, which selects the unknown error text.
                    val reasonText = DownloadErrors.textOf(if (errorCode == 0) DownloadErrors.UNKNOWN else errorCode)
                    UiHelper.showMessage(
                        String.format(
                            "Download failed: %s",
                            reasonText
                        ), context
                    )
                }
            }
        }
        // Reached whether or not the cursor had a row.
        cursor.close()
    }
}
