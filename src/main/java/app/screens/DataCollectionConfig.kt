package app.screens

import android.os.Parcelable
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import kotlinx.parcelize.Parcelize

/**
 * The form a tile asks the user to fill in before its screen opens (the tile's data capture): the
 * fields to show and which are mandatory, a message above them, the send and skip buttons, and the
 * tile to continue to afterwards with its display attributes.
 */
@Parcelize
class DataCollectionConfig(
    val fields: List<String>,
    val mandatoryFields: List<String>,
    val message: String?,
    val showMessage: Boolean,
    val showSkip: Boolean,
    val heroKey: String?,
    val displayAttributes: DisplayAttributes?,
    val skipText: String?,
    val sendText: String?,
    val continueAfterSend: Boolean
) : Parcelable
