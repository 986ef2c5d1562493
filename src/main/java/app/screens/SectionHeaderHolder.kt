/*
 * Holds a section header row whose title text gets the theme's cardBase background colour.
 */
package app.screens

import android.view.ViewGroup
import android.widget.TextView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

class SectionHeaderHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.default_section_header) {

    fun setHeaderTitle(title: String?) {
        // The colour is read through the application context, which must be a
        // WhiteLabelApplication; a missing text view skips both steps.
        headerText?.let {
            it.setBackgroundColor(
                    (it.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder.getColour(ThemeHolder.ThemeColor.cardBase))
        }
        headerText?.text = title
    }

    val headerText: TextView? =
            itemView.findViewById(R.id.default_section_header_tv)

}
