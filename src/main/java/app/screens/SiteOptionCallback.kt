package app.screens

import app.ui.dialog.SelectOption

/**
 * Puts the site chosen in the favourite-site dialog into the register form; choosing "none"
 * clears it.
 */
class SiteOptionCallback(private val fragment: RegisterFragment) : ListDialogFragment.EmptyListener() {

    override fun onItemSelected(dialog: ListDialogFragment, option: SelectOption) {
        if (option.key == null) {
            fragment.onSiteSelected(null, null)
        } else {
            fragment.onSiteSelected(option.key, option.text)
        }
        dialog.showKeyboardDeferred()
    }

    /** The dialog's primary button (Close). */
    override fun onPrimaryAction(dialog: ListDialogFragment) {
        dialog.dismiss()
    }
}
