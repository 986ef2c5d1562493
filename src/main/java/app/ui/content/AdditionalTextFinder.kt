package app.ui.content

import android.view.ViewGroup
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity

/**
 * Helper function for locating additional text fields on the screen based on the tag assigned to
 * those fields.
 *
 * @param aAdditionalTextName Tag used to locate additional text field.
 * @param activity            Activity containing additional text field.
 * @return Additional text field if found. In case nothing found null is returned. Only direct
 *         children of the container are checked.
 */
fun findAdditionalText(
    aAdditionalTextName: String,
    activity: WhiteLabelMainActivity?
): AdditionalTextField? {

    val appCache = activity?.whiteLabelApplication?.appCache
    // A null activity or app cache selects the old-layout branch. With a null activity that branch
    // finds no container and returns null.
    val isNewLayoutEnabled =
        activity != null && appCache != null && appCache.configuration.isNewLayoutEnabled

    if (isNewLayoutEnabled) {
        // New layout: look for the fields in the main scroll view container.
        val scrollContainer = activity?.findViewById<ViewGroup>(R.id.scroll_view_child)
        scrollContainer?.let {
            // Only direct children are scanned, and the first child with a matching tag wins.
            for (childIndex in 0 until it.childCount) {
                val child = it.getChildAt(childIndex)
                // Only AdditionalTextFrame children match here, so a tagged card in this container
                // is ignored.
                if (child.tag != null && child is AdditionalTextFrame && child.tag == aAdditionalTextName) {
                    return child
                }
            }
        }

        return null
    } else {
        // Old layout: look for the fields in the card layout container.
        val scrollContainer = activity?.findViewById<ViewGroup>(R.id.card_view_layout)
        scrollContainer?.let {
            for (childIndex in 0 until it.childCount) {
                val child = it.getChildAt(childIndex)

                // Check if card is AdditionalTextCard and check if tags are same.
                if (child is AdditionalTextCard) {
                    if (child.tag == aAdditionalTextName) {
                        return child
                    }
                }
            }
        }
    }

    return null
}
