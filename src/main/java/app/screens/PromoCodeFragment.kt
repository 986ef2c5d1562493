/*
 * Arguments supply the starting code, the display attributes and the menu key. onViewCreated fills
 * the editor and wires the submit button through PromoSubmitClickListener with kind 1, whose click
 * calls submitCode. submitCode trims the text and passes a non-empty code to the navigator's
 * onBarcodeScanResult, the same entry point a scan uses.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import app.navigation.NavigatorCallbacks
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * Promo code entry: the code from the link is filled in and may be changed; sending it
 * redeems it the way a scanned code is redeemed (new wallet items, or a follow-up screen).
 */
class PromoCodeFragment : BaseFragment() {
    lateinit var codeEditor: EditText

    override val title: String
        get() = getLocalizedString(R.string.screens_promo_code_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        // Without arguments, the standard display attributes and a null menu key are used.
        openingAttributes = args.getParcelable(ARG_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.standard()
        menuItemKey = args.getString(ARG_MENU_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_promo_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        codeEditor = view.findViewById(R.id.fragment_promo_code_editor)
        // Filled only on first creation; after recreation the editor keeps its restored text
        // instead of the code from the link.
        if (savedInstanceState == null) {
            codeEditor.setText(arguments?.getString(ARG_PROMOTION_CODE) ?: "")
        }
        // Kind 1 is the value PromoSubmitClickListener checks before it calls submitCode.
        view.findViewById<Button>(R.id.fragment_promo_code_submit).setOnClickListener(PromoSubmitClickListener(this, 1))
        val close = view.findViewById<View>(R.id.close_btn)
        close.visibility = if (openingAttributes.showCloseBar) View.VISIBLE else View.GONE
        close.setOnClickListener { activity?.onBackPressed() }
    }

    /** Redeems the typed code; an empty code asks for one. */
    fun submitCode() {
        val code = codeEditor.text.toString().trim()
        // Whitespace-only input trims to empty, so it shows an error on the field and nothing is
        // sent.
        if (code.isEmpty()) {
            codeEditor.error = getLocalizedString(R.string.screens_promo_code_required)
            return
        }
        // The keyboard is hidden before the navigator handles the code.
        hideKeyboard()
        (screenCallbacks as NavigatorCallbacks).onBarcodeScanResult(code)
    }

    companion object {
        const val ARG_PROMOTION_CODE = "app.screens.PromoCodeFragment.promotionCode"
        const val ARG_DISPLAY_ATTRIBUTES = "app.screens.PromoCodeFragment.displayAttributes"
        const val ARG_MENU_KEY = "app.screens.PromoCodeFragment.menuKey"
    }
}
