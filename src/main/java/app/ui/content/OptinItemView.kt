/*
 * Renders one Optin either as a yes/no radio pair or as a single checkbox, chosen by whether
 * optin.type is "radio", and hides the layout of the other mode. Each getter and setter branches
 * on that same check. Values are passed as strings: "true", "false", or "" for no answer. The
 * listeners attached in init receive this view, and the public fields expose the required label,
 * checkbox, change listener and answered flag.
 */
package app.ui.content

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.model.Optin
import com.vallera.podifi.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

class OptinItemView(context: Context, val optin: Optin) : FrameLayout(context), OptinField {

    @JvmField val requiredLabel: TextView
    private val radioGroup: RadioGroup
    private val yesButton: RadioButton
    private val noButton: RadioButton
    @JvmField val checkBox: CheckBox

    @JvmField var changeListener: ChangeListener? = null

    /**
     * Never set to true in this class. Until other code sets it, a checkbox optin reports "" from
     * getValue even when it is ticked.
     */
    @JvmField var answered = false

    init {

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.optin_item_new, this, false)

        val header = view.findViewById<TextView>(R.id.optin_item_header)
        val optinText = view.findViewById<TextView>(R.id.optin_item_text)

        radioGroup = view.findViewById(R.id.optin_item_radio)
        requiredLabel = view.findViewById(R.id.optin_item_required)

        yesButton = view.findViewById(R.id.optin_yes)
        noButton = view.findViewById(R.id.optin_no)

        checkBox = view.findViewById(R.id.optin_item_checkbox)

        addView(view)

        header.text = optin.label
        tag = optin.name

        val themeHolder =
            (context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
        // The primary color marks the required state in both modes and is also handed to the
        // checkbox listener.
        val hintColor = themeHolder.getColour(ThemeHolder.ThemeColor.primary)

        // There are two types of optins, checkbox and radio button. Initialize UI correctly.
        if (optin.type == "radio") {
            val spacer = view.findViewById<View>(R.id.optin_item_layout_checkbox)
            spacer.visibility = GONE

            // Show required label if required optin.
            if (optin.mandatory) {
                requiredLabel.visibility = VISIBLE
                requiredLabel.text =
                    StringUtils.getString(view.context, R.string.EE_REGISTER_REQUIRED)
                requiredLabel.setTextColor(hintColor)
            }

            radioGroup.setOnCheckedChangeListener(RegTextColorRadioListener(this))
        } else {
            val spacer = view.findViewById<View>(R.id.optin_item_layout_radio)
            spacer.visibility = GONE

            optinText.text = optin.text

            if (optin.mandatory) {
                checkBox.hint =
                    StringUtils.getString(checkBox.context, R.string.EE_REGISTER_REQUIRED)
                checkBox.setHintTextColor(hintColor)
            }

            checkBox.setOnCheckedChangeListener(RegHintColorCheckListener(this, hintColor))
        }
    }

    override fun getValue(): String {
        if (optin.type == "radio") {
            // -1 is the RadioGroup id for no selection and gives ""; any checked button other than
            // yes counts as "false".
            return when (radioGroup.checkedRadioButtonId) {
                -1 -> ""
                R.id.optin_yes -> "true"
                else -> "false"
            }
        } else {
            if (!answered) return ""
            return if (checkBox.isChecked) "true" else "false"
        }
    }

    override fun isChecked(): Boolean {
        return if (optin.type == "radio") {
            // True when either button is picked, so a "no" answer still counts: getValue then
            // returns "false" while isChecked returns true.
            radioGroup.checkedRadioButtonId != -1
        } else {
            checkBox.isChecked
        }
    }

    override fun setValue(value: String?) {
        if (optin.type == "radio") {
            // The group is cleared first, so a null or empty value leaves neither button checked.
            radioGroup.check(-1)

            when {
                value.isNullOrEmpty() -> {
                    radioGroup.check(-1)
                }
                "true" == value || "1" == value -> {
                    radioGroup.check(R.id.optin_yes)
                }
                else -> {
                    // Any other non-empty string, such as "0", "false" or "yes", selects no.
                    radioGroup.check(R.id.optin_no)
                }
            }
        } else {
            // Only "true" or "1" tick the box; null and "" untick it. The answered flag is left
            // unchanged.
            checkBox.isChecked = "true" == value || "1" == value
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (optin.type == "radio") {
            // Disabling the RadioGroup does not disable its buttons, so each button is set as
            // well.
            radioGroup.isEnabled = enabled
            yesButton.isEnabled = enabled
            noButton.isEnabled = enabled
        } else {
            checkBox.isEnabled = enabled
        }
    }

    override fun showError() {
        if (optin.type == "radio") {
            // The red color stays until other code changes it; nothing in this class restores the
            // primary color.
            requiredLabel.setTextColor(Color.RED)
        } else {
            checkBox.setHintTextColor(Color.RED)
        }
    }

    override fun setChangeListener(listener: ChangeListener?) {
        // The listener is only stored; this class never calls it, so it takes effect only where
        // other code reads changeListener.
        changeListener = listener
    }
}
