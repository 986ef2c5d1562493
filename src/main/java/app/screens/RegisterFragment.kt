package app.screens

import android.widget.TextView
import app.ui.dialog.SelectOption
import app.ui.dialog.joinCommaSeparated
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.model.SelectList

/**
 * Sets a date from the date picker
 */
class DateSelectCallback(fragment: RegisterFragment, dateView: TextView, selectList: SelectList) :
    ListDialogFragment.EmptyListener() {

    private val fragment: RegisterFragment
    private val selectList: SelectList
    private val dateView: TextView

    override fun onDetached(dialog: ListDialogFragment) {
        dialog.showKeyboardDeferred()
    }

    /**
     * Persists this string to the input field.
     * @param option
     */
    override fun onItemSelected(dialog: ListDialogFragment, option: SelectOption) {
        // A null key means the user cleared the choice, so the prompt hint returns and the text
        // empties.
        if (option.key == null) { // Means we have deselected
            dateView.setHint(fragment.getLocalizedString(R.string.EE_REGISTER_DATE_OF_BIRTH_CLICK_TO_SET))
            dateView.text = ""
        } else {
            if (selectList.multiple) {
                // In multi-select the chosen texts are shown comma-separated.
                dateView.text = joinCommaSeparated(option.text, ", ")
            } else {
                dateView.text = option.text
            }
            // A chosen value clears any earlier validation error.
            dateView.error = null
        }

        // Single select: defer showing the keyboard again
        if (!selectList.multiple) {
            // Multi-select leaves reopening the keyboard to onDetached, since the dialog stays
            // open.
            dialog.showKeyboardDeferred()
        }
    }

    init {
        this.fragment = fragment
        this.dateView = dateView
        this.selectList = selectList
    }
}
