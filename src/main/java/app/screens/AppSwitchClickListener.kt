package app.screens

import android.view.View
import com.vallera.podifi.android.client.whitelabel.lib.model.AppSwitch

/**
 * The welcome screen's app-switch button: the app restarts on the other brand channel (the SDK is
 * set up again with its channel key, which is kept for the next starts).
 */
class AppSwitchClickListener(private val fragment: WelcomeFragment, private val appSwitch: AppSwitch) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = fragment.activity ?: return
        val channelKey = appSwitch.channelKey ?: return
        val app = fragment.whiteLabelApplication
        app.appCache.clearSession()
        app.initSdk(channelKey)
        activity.recreate()
    }
}
