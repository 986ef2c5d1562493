package app.screens

import android.view.View

/** The login screen's Facebook button: starts the (hidden) Facebook login button's sign-in. */
class FacebookClickListener(private val fragment: LoginFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isAdded) return
        fragment.facebookButton.performClick()
    }
}
