package app.screens

import android.content.DialogInterface
import android.widget.EditText

/** The invite dialog's confirm button: the server creates an invite for the typed name. */
class InviteDialogConfirmListener(private val fragment: InviteFragment, private val editor: EditText) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val name = editor.text.toString().trim()
        if (name.isEmpty() || !fragment.isAdded) return
        fragment.showSpinner()
        fragment.podifiSdk.createInvite(InviteCreateListener(fragment, 0), name)
    }
}
