package app.ui.dialog

/**
 * The adapter position of a list dialog row and the option it shows, which is its selection key.
 */
class ListItemDetails(val position: Int, val selectionKey: SelectOption)
