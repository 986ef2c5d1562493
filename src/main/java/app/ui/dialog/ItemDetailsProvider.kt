package app.ui.dialog

/**
 * A list dialog row that can tell the selection tracker which option it shows.
 */
interface ItemDetailsProvider {
    fun getItemDetails(): ListItemDetails
}
