package app.logging

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Chooses the log tree: 1 (debug tree) for a debuggable build, 0 (release tree) otherwise.
 */
object LogMode {
  @JvmStatic
  fun resolve(context: Context): Int =
      if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) 1 else 0
}
