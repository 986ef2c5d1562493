package selection

import androidx.recyclerview.selection.SelectionTracker
import app.ui.dialog.SelectOption

/**
 * Any row may be chosen; several at once only in multiple-selection mode.
 */
class ListSelectionPredicate(private val multipleSelection: Boolean) : SelectionTracker.SelectionPredicate<SelectOption>() {
  override fun canSetStateForKey(key: SelectOption, nextState: Boolean): Boolean = true

  override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean = true

  override fun canSelectMultiple(): Boolean = multipleSelection
}
