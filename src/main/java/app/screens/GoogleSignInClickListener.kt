package app.screens

import android.view.View
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import com.vallera.podifi.android.client.whitelabel.lib.utils.GoogleSignInHelper

/** The login and register screens' Google button: starts Google sign-in from the main activity. */
class GoogleSignInClickListener(private val fragment: BaseFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val host = fragment.hostActivity ?: return
        GoogleSignInHelper(host as MainActivityView).startSignIn()
    }
}
