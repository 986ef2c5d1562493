package drawing

import android.content.Context
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

/**
 * Supplies the app's theme on first use, for `lazy(ThemeSource(context))`.
 */
class ThemeSource(private val context: Context) : () -> ThemeHolder {
    override fun invoke(): ThemeHolder =
        (context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
}
