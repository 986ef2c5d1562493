/*
 * Recolours a checkbox's label whenever the checkbox is toggled, but only when the given field key
 * is in the owning RegisterFragment's mandatoryFields. Checking sets the hint colour from
 * resources, and unchecking sets the theme's primary colour from the application cache.
 */
package app.screens

import android.widget.CompoundButton
import android.widget.TextView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

/**
 * On checked listener, for responding to toggling the checkbox
 */
class ColorCheckListener(
    ownerFragment: RegisterFragment,
    labelView: TextView,
    fieldKey: String
) : CompoundButton.OnCheckedChangeListener {
    private val ownerFragment: RegisterFragment
    private val labelView: TextView
    private val fieldKey: String
    override fun onCheckedChanged(checkbox: CompoundButton, newState: Boolean) {

        // We may only change the color of fields that are marked as mandatory!
        if (ownerFragment.mandatoryFields.contains(fieldKey)) {
            if (newState) {
                labelView.setTextColor(ownerFragment.resources.getColor(R.color.reg_field_text_color_hint))
            } else {
                val ownerTheme: ThemeHolder =
                    (labelView.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
                labelView.setTextColor(ownerTheme.getColour(ThemeHolder.ThemeColor.primary))
            }
        }
    }

    init {
        this.ownerFragment = ownerFragment
        this.labelView = labelView
        this.fieldKey = fieldKey
    }
}
