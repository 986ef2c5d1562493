/*
 * Turns a touch on the RecyclerView into the position and option key of the row under it, which
 * the selection library uses to decide which option a gesture starts on.
 */
package selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ItemDetailsProvider
import app.ui.dialog.SelectOption

/**
 * Finds the option of the row under a touch.
 */
class ListItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<SelectOption>() {
  override fun getItemDetails(e: MotionEvent): ItemDetails<SelectOption>? {
    // A touch between rows, or on a row whose holder is not an ItemDetailsProvider, returns null,
    // meaning no item.
    val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
    val holder = recyclerView.getChildViewHolder(view) as? ItemDetailsProvider ?: return null
    val details = holder.getItemDetails()
    return object : ItemDetails<SelectOption>() {
      override fun getPosition(): Int = details.position

      override fun getSelectionKey(): SelectOption = details.selectionKey
    }
  }
}
