package dialogs

import android.content.DialogInterface
import android.view.View
import timber.log.Timber

/**
 * A dialog button that clicks a view of the screen (e.g. the Google sign-in button) and closes
 * the dialog.
 */
class ViewDialogListener(private val view: View, private val loginType: Int) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    dialog?.dismiss()
    Timber.d("Continuing last login, type %d", loginType)
    view.performClick()
  }
}
