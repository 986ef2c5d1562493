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
        // The other channel's search replaces the sites, as at a fresh start.
        app.hasAllSites = false
        // The screen that goes away no longer reacts to the new channel's content (its dialogs).
        (activity as? com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity)
            ?.let { app.appCache.removeListener(it.cacheListener) }
        app.initSdk(channelKey)
        activity.recreate()
    }
}
