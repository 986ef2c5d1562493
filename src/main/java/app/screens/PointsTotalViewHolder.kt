package app.screens

import android.view.ViewGroup
import android.widget.TextView
import com.imocarwash.belux.R

/** The points card's total: the number of points and its "point"/"points" label. */
class PointsTotalViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.points_total) {
    val totalView: TextView? = itemView.findViewById(R.id.points_total_value)
    val totalLabelView: TextView? = itemView.findViewById(R.id.points_total_label)
}
