package app.ui.content

import com.vallera.podifi.android.client.whitelabel.lib.utils.ChangeListener

/**
 * A form field holding one optin answer, in the card layout or the new layout.
 */
interface OptinField {
    fun getValue(): String

    fun isChecked(): Boolean

    fun setValue(value: String?)

    fun showError()

    fun setChangeListener(listener: ChangeListener?)
}
