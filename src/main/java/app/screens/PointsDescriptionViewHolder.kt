package app.screens

import android.view.ViewGroup
import android.widget.TextView
import com.imocarwash.belux.R

/** A block of text on the points card: the scheme's description or its terms. */
class PointsDescriptionViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.points_description) {
    val descriptionView: TextView? = itemView.findViewById(R.id.points_description_text)
}
