/*
 * Adapts a list of SelectOption entries into rows of a dialog's RecyclerView. The type code picks
 * the row layout in onCreateViewHolder and the matching view lookups in ListItemViewHolder.
 * onBindViewHolder fills whichever views that layout has and reflects the SelectionTracker's
 * state. Rows come from listItems, and the tracker is optional: selection only shows once the
 * caller sets it.
 */
package app.ui.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.imocarwash.belux.R
import selection.DialogType
import androidx.recyclerview.selection.SelectionTracker
import selection.SelectionMode

class ListItemAdapter(val type: Int, val selectionMode: Int, val showCheckbox: Boolean) : RecyclerView.Adapter<ListItemAdapter.ListItemViewHolder>() {

    /**
     * The enum form keeps only the codes, which the adapter then compares against DialogType and
     * SelectionMode codes.
     */
    constructor(type: DialogType, selectionMode: SelectionMode, showCheckbox: Boolean) : this(type.code, selectionMode.code, showCheckbox)

    /**
     * While this is null, every row binds as unselected.
     */
    var selectionTracker: SelectionTracker<SelectOption>? = null
    val items = ArrayList<SelectOption>()
    /**
     * This is the list that is shown and counted, and holders index into it by adapter position.
     */
    val listItems = ArrayList<SelectOption>()

    inner class ListItemViewHolder(aView: View) : RecyclerView.ViewHolder(aView), ItemDetailsProvider {
        lateinit var textView: TextView
        // These views stay null in the TEXT layout, and checkBox stays null in the other layout.
        // Binding uses safe calls, so absent views are skipped.
        var addressView: TextView? = null
        var distanceView: TextView? = null
        var checkBox: CheckBox? = null

        init {
            // a TEXT dialog uses the plain list layout, any other type the site layout
            if (type == DialogType.TEXT.code) {
                textView = aView.findViewById(R.id.list_item_text)
                checkBox = aView.findViewById(R.id.list_item_checkbox)
            } else {
                textView = aView.findViewById(R.id.search_item_venue_name)
                addressView = aView.findViewById(R.id.search_item_venue_address)
                distanceView = aView.findViewById(R.id.search_item_venue_distance)
            }
        }

        override fun getItemDetails(): ListItemDetails {
            // Gives the selection library this row's position and option, so the tracker keys its
            // selection by SelectOption.
            return ListItemDetails(bindingAdapterPosition, listItems[bindingAdapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        val view = if (type == DialogType.TEXT.code) {
            LayoutInflater.from(parent.context).inflate(R.layout.dialog_list_item, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.dialog_list_site_item, parent, false)
        }
        return ListItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        val item = listItems[position]
        val isSelected = selectionTracker?.isSelected(item) ?: false
        // The activated state follows the tracker in every selection mode.
        holder.itemView.isActivated = isSelected
        holder.textView.text = item.text
        // showCheckbox only has an effect on TEXT rows, because only that layout has a checkbox.
        holder.checkBox?.visibility = if (showCheckbox) VISIBLE else GONE
        holder.checkBox?.isChecked = selectionTracker?.isSelected(item) ?: false

        // A null subText hides the address line, but an empty one still shows it.
        if (item.subText != null) {
            holder.addressView?.visibility = VISIBLE
            holder.addressView?.text = item.subText
        } else {
            holder.addressView?.visibility = GONE
        }

        if (item.accessoryText != null) {
            holder.distanceView?.visibility = VISIBLE
            holder.distanceView?.text = item.accessoryText
        } else {
            holder.distanceView?.visibility = GONE
        }

        // SELECT_ROW highlights selected rows with a background color
        if (selectionMode == SelectionMode.SELECT_ROW.code) {
            // Both branches set a color, so a recycled row does not keep another row's highlight.
            // Other modes never set the background here.
            if (isSelected) {
                holder.itemView.setBackgroundColor(Color.LTGRAY)
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE)
            }
        }
    }
}
