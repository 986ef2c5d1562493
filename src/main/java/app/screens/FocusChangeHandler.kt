/*
 * Reacts to focus changes on a registration form's password or email editor; the type given at
 * construction selects which one, with 0 meaning the password and any other value the email. For
 * the password, the first gain of focus clears the text unless the fragment's toggle flag is
 * already set, then detaches the listener and marks the password as changed, so this runs once.
 * For the email, losing focus with an empty or malformed address turns text and hint red;
 * otherwise normal colors are restored.
 */
package app.screens

import android.graphics.Color
import android.util.Patterns
import android.view.View
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

/**
 * The fragment is shared state: this handler reads and writes its passwordToggleVisible flag and
 * its editors directly.
 */
class FocusChangeHandler(val fragment: RegisterFragment, val type: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (type) {
            // Password field
            0 -> {
                if (hasFocus) {
                    /* Clear the password when it gets focus unless the toggle is already visible */
                    if (!fragment.passwordToggleVisible) {
                        fragment.passwordEditor.setText("")
                    }

                    /* Stop responding to focus events */
                    fragment.passwordEditor.onFocusChangeListener = null
                    // Setting the flag here means that if focus handling is reattached later, the
                    // text is no longer cleared.
                    fragment.passwordToggleVisible = true
                    fragment.passwordEditor.setPasswordChanged(true)
                }
            }
            // Email field
            else -> {
                if (!hasFocus) {
                    // Reset if the email is valid
                    val emailAddress = fragment.emailEditor.text.toString()
                    if (StringUtils.isEmpty(emailAddress) || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        // Indicate the error
                        fragment.emailEditor.setHintTextColor(Color.RED)
                        fragment.emailEditor.setTextColor(Color.RED)
                        // Returning skips the color reset, so the field stays red until a later
                        // focus event reaches the code below.
                        return
                    }
                }

                // This is reached on any gain of focus, or on losing focus with a valid address,
                // so refocusing a red field clears the error colors.
                fragment.emailEditor.setTextColor(fragment.resources.getColor(R.color.reg_field_text_color))

                /* Get the theme holder from the application */
                val themeHolder = (fragment.emailEditor.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder

                // The hint color comes from the configured theme rather than from a fixed
                // resource.
                fragment.emailEditor.setHintTextColor(themeHolder.getColour(ThemeHolder.ThemeColor.primary))
            }
        }
    }
}
