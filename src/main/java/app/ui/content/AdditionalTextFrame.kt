/*
 * Builds the FrameLayout form of the additional text row from additonal_text_new_item, for when
 * the configuration enables the new layout. findAdditionalText looks for it among the direct
 * children of scroll_view_child and matches its tag to the AdditionalText name. Construction puts
 * the label in the header and sets the hint. For mandatory fields the hint is the text, a space
 * and the required string, in the primary theme color. Afterwards callers use getText, setText,
 * setError and an optional ChangeListener that receives the full text after each edit.
 */
package app.ui.content

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.screens.RegisterFragment
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.model.AdditionalText
import com.vallera.podifi.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

/**
 *  Wraps a control used to display an additional text input to the user.
 */
class AdditionalTextFrame(context: Context, text: AdditionalText) :
    FrameLayout(context), AdditionalTextField {
    private val editText: EditText

    /**
     * Only the latest watcher is kept, so a null listener detaches just that one.
     */
    private var textWatcher: AdditionalTextWatcher? = null

    private class AdditionalTextWatcher(private val changeListener: ChangeListener) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Passes the entire field content each time; for example, deleting the last character
            // of "abc" reports "ab".
            changeListener.onChange(s.toString())
        }
    }

    override fun setChangeListener(listener: ChangeListener?) {
        if (listener != null) {
            textWatcher = AdditionalTextWatcher(listener)
            editText.addTextChangedListener(textWatcher)
        } else {
            editText.removeTextChangedListener(textWatcher)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // ViewGroup does not pass the enabled state on to its children, so the EditText is set
        // directly.
        editText.isEnabled = enabled
    }

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.additonal_text_new_item, this, false)

        val header = view.findViewById<TextView>(R.id.additional_text_header)
        editText = view.findViewById(R.id.additional_text_text)
        addView(view)

        header.text = text.label

        if (text.mandatory) {
            editText.hint = text.text + " " + StringUtils.getString(
                context,
                R.string.EE_REGISTER_REQUIRED
            )
            editText.setHintTextColor(
                (context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder.getColour(
                    ThemeHolder.ThemeColor.primary
                )
            )
            RegisterFragment.clearErrorOnFocus(editText)
        } else {
            // Optional fields show only the text as hint, with no required string and no tint.
            editText.hint = text.text
        }

        tag = text.name
    }

    override fun getText(): String = editText.text.toString()

    override fun setError(message: String) {
        editText.error = message
    }

    override fun setText(message: String) {
        editText.setText(message)
    }
}
