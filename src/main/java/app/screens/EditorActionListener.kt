/*
 * Turns the keyboard's done or send action, or a hardware Enter press, on the forgot-password
 * field into one submitPasswordReset call, and consumes that event.
 */
package app.screens

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** The keyboard's done/send key on the forgot-password e-mail field sends the reset request. */
class EditorActionListener(private val fragment: ForgotPasswordFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only ACTION_DOWN counts, so an Enter press sends once, not on key down and again on key
        // up.
        val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || enter) {
            fragment.submitPasswordReset()
            return true
        }
        return false
    }
}
