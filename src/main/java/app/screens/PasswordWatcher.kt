package app.screens

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

/** Enables the login button while the form is complete, as the password is typed. */
class PasswordWatcher(
    private val fragment: LoginFragment,
    private val checker: PasswordChecker,
    private val button: Button
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (fragment.isAdded) {
            button.isEnabled = checker.isValid()
        }
    }
}
