package app.screens

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

/** Enables the login button while the form is complete, as the e-mail or user name is typed. */
class FormTextWatcher(private val fragment: LoginFragment, private val button: Button) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (fragment.isAdded && fragment.view != null) {
            button.isEnabled = fragment.isFormValid
        }
    }
}
