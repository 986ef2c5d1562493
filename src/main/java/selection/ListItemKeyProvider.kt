package selection

import androidx.recyclerview.selection.ItemKeyProvider
import app.ui.dialog.ListItemAdapter
import app.ui.dialog.SelectOption

/**
 * The options of the rows shown are their own selection keys.
 */
class ListItemKeyProvider(private val adapter: ListItemAdapter) : ItemKeyProvider<SelectOption>(SCOPE_MAPPED) {
  override fun getKey(position: Int): SelectOption? = adapter.listItems.getOrNull(position)

  override fun getPosition(key: SelectOption): Int = adapter.listItems.indexOf(key)
}
