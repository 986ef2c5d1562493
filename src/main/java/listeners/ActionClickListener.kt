package listeners

import android.view.View
import app.screens.SetPasswordFragment
import com.imocarwash.belux.R
import com.vallera.podifi.android.sdk.model.ConsumerPasswordReset

/**
 * The set password screen's "done" button: sends the new password with the reset link's token; the
 * answer reaches the screen's password change callback.
 */
class ActionClickListener(private val fragment: SetPasswordFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isAdded) return
        val password = fragment.passwordEditor.text.toString()
        if (password.isEmpty()) return
        fragment.hideKeyboard()
        fragment.showProgress(fragment.getLocalizedString(R.string.EE_SET_PASSWORD_TITLE))
        fragment.podifiSdk.resetConsumerPassword(
            fragment.passwordChangeCallback,
            ConsumerPasswordReset.complete(fragment.token, password)
        )
    }
}
