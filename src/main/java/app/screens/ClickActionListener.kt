package app.screens

import android.view.View

/**
 * Link-style actions of the login and welcome screens, chosen by mode: 0 "forgot password" on the
 * login screen, 4 "create account" on the welcome screen.
 */
class ClickActionListener(private val fragment: BaseFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isAdded) return
        when (mode) {
            0 -> (fragment.screenCallbacks as LoginFragment.LoginListener).onLoginForgotPasswordClicked()
            4 -> (fragment.screenCallbacks as WelcomeFragment.WelcomeListener).onWelcomeRegisterClicked(view)
        }
    }
}
