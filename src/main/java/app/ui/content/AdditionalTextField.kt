package app.ui.content

import com.vallera.podifi.android.client.whitelabel.lib.utils.ChangeListener

/**
 * A form field holding one additional text, in the card layout or the new layout.
 */
interface AdditionalTextField {
    fun setChangeListener(listener: ChangeListener?)

    fun getText(): String

    fun setError(message: String)

    fun setText(message: String)
}
