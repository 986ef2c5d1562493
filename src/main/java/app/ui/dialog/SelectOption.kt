package app.ui.dialog

import android.os.Parcelable

/**
 * One choice of a list dialog. [key] identifies it (null for "none"), [text] is shown, and the
 * optional lines show beneath and beside it.
 */
interface SelectOption : Parcelable {
    val text: String
    val key: String?
    val subText: String?
    val accessoryText: String?

    /** Extra text that the dialog's search also matches. */
    val filterableContent: String?

    /** What the dialog's search matches besides [text]. */
    val subtitle: String?
        get() = filterableContent
}
