package app.screens

import androidx.recyclerview.selection.SelectionTracker
import app.ui.dialog.SelectOption

/**
 * Reports each option the user selects in a list dialog to the dialog's listener. Deselection is
 * not reported; the dialog reads the tracker for the final choice.
 */
class ListDialogSelectionObserver(
    private val fragment: ListDialogFragment,
    private val tracker: SelectionTracker<SelectOption>
) : SelectionTracker.SelectionObserver<SelectOption>() {

    override fun onItemStateChanged(key: SelectOption, selected: Boolean) {
        if (selected && tracker.isSelected(key)) {
            fragment.listener?.onItemSelected(fragment, key)
        }
    }
}
