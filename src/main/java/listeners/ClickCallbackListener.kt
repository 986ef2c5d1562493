package listeners

import android.view.View
import app.screens.BaseFragment
import app.screens.LoginFragment
import app.screens.WelcomeFragment
import com.vallera.podifi.android.sdk.model.Consumer

/**
 * Buttons that start a login, chosen by mode: [LOGIN] sends the login form (e-mail or user name
 * with password) to the server, [OPEN_LOGIN] opens the login screen from the welcome screen.
 */
class ClickCallbackListener(private val fragment: BaseFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isAdded) return
        when (mode) {
            LOGIN -> login(fragment as LoginFragment)
            OPEN_LOGIN -> (fragment.screenCallbacks as WelcomeFragment.WelcomeListener).onWelcomeLoginClicked()
        }
    }

    private fun login(login: LoginFragment) {
        if (!login.isFormValid) return
        login.hideKeyboard()
        val builder = Consumer.Builder()
        if (login.isUsernameLogin()) {
            builder.setUserName(login.usernameEditor.text.toString().trim())
        } else {
            builder.setEmail(login.emailEditor.text.toString().trim())
        }
        builder.setPassword(login.passwordEditor.text)
        login.showProgress(null)
        login.podifiSdk.loginConsumer(login.loginCallback, builder.build())
    }

    companion object {
        const val LOGIN = 3
        const val OPEN_LOGIN = 6
    }
}
