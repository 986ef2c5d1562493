/*
 * Re-checks the invite name after every edit and toggles the positive button of the AlertDialog
 * held in dialogRef.
 */
package app.screens

import android.text.Editable
import android.text.TextWatcher
import android.app.AlertDialog
import android.content.DialogInterface
import ref.ValueHolder

/** Enables the invite dialog's confirm button only while a name is typed. */
class InviteNameWatcher(private val dialogRef: ValueHolder<*>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // When the holder's value is null or not an AlertDialog, the edit changes nothing.
        val dialog = dialogRef.value as? AlertDialog ?: return
        // Whitespace-only text counts as blank, as with the confirm listener's trim; getButton may
        // return null, which the safe call skips.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrBlank()
    }
}
