/*
 * Converts strings, sites and selections into SelectOption entries for list dialogs. Every builder
 * returns StringListItem, a Parcelable data class, so options can travel in a Bundle and compare
 * equal by value.
 */
package app.ui.dialog

import android.os.Parcelable
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.LocationUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.sdk.model.Site
import kotlinx.parcelize.Parcelize
import androidx.recyclerview.selection.Selection

object ListItems {

    @Parcelize
    data class StringListItem(
        override val text: String,
        override val key: String? = null,
        override val subText: String? = null,
        override val accessoryText: String? = null,
        override val filterableContent: String? = null
    ) : SelectOption, Parcelable

    @JvmStatic
    fun summarizeSelection(selection: Selection<SelectOption>): SelectOption {
        // A single selected option is returned as it is. Otherwise the non-empty texts are joined
        // with ", ", and that result also becomes the key, or null when it is empty. Example: A,
        // an empty text and B give text and key "A, B"; an empty selection gives text "" and key
        // null.
        return if (selection.size() == 1) {
            selection.first()
        } else {
            val summaryString = selection.map { it.text }.filter { text -> text.isNotEmpty() }.joinToString { text -> text }
            val summaryText = if (summaryString.isEmpty()) null else summaryString
            StringListItem(summaryString, summaryText)
        }
    }

    @JvmStatic
    fun fromSites(app: WhiteLabelApplication, sites: List<Site>): List<SelectOption> {
        // With no last known location, no site gets a distance line.
        val lastLocation = app.getLastLocation()
        val isMetric = app.resources.getBoolean(R.bool.system_of_measurement_metric)
        val accessoryUnit = if (app.resources.getBoolean(R.bool.system_of_measurement_metric)) {
            StringUtils.getString(app, R.string.EE_UNIT_KILOMETRES)
        } else {
            StringUtils.getString(app, R.string.EE_UNIT_MILES_SHORT)
        }
        return sites.map { site ->
            val siteAddressLine = "${site.address.addressLineOne}, ${site.address.city}"
                .let { if (it.length > 2) it else null /* return null for a too short address line */ }
            val siteAccessoryLine = if (lastLocation != null) {
                // A distance the utility cannot compute is shown as "0" followed by the unit.
                val distanceString = LocationUtils.getDistanceString(lastLocation, site.location, isMetric) ?: "0"
                String.format("%s %s", distanceString, accessoryUnit)
            } else {
                null
            }
            // The search text joins the name, both address lines, the postcode and the city with
            // spaces, and any missing part becomes empty.
            val filterable = site.run {
                "${name ?: ""} ${address?.addressLineOne ?: ""} ${address?.addressLineTwo ?: ""} ${address?.postCode ?: ""} ${address?.city ?: ""}"
            }
            // The site key becomes the option key.
            StringListItem(site.name, site.siteKey, siteAddressLine, siteAccessoryLine, filterable)
        }
    }

    @JvmStatic
    fun fromString(text: String): SelectOption? {
        // Empty text gives null rather than an option.
        return if (text.isNotEmpty()) {
            StringListItem(text)
        } else {
            null
        }
    }

    @JvmStatic
    fun mapToListItems(strList: List<String>): List<SelectOption> {
        // Each string serves as both the text and the key.
        return strList.map { StringListItem(it, it) }
    }

    @JvmStatic
    fun String?.joinCommaSeparatedProperty(separator: String): String? {
        // Null or comma-free text is returned unchanged. Example: "london, paris" with separator "
        // / " gives "London / Paris".
        return if (this == null || !contains(",")) {
            this
        } else {
            splitToSequence(",").map { it.trim().replaceFirstChar { char -> char.uppercaseChar() } }.joinToString(separator) { it }
        }
    }
}
