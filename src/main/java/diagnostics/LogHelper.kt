package diagnostics

import android.content.Context
import he.LogMode

/** The app's logging level as the screens show it: 1 (debug) or 0 (release); see [LogMode]. */
object LogHelper {
    @JvmStatic
    fun getLoggingLevel(context: Context): Int = LogMode.resolve(context)
}
