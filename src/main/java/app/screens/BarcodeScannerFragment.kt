/*
 * Reads a typed code, trims it, and passes a non-blank one to the navigator through
 * NavigatorCallbacks.onBarcodeScanResult. The keyboard's done or enter action and the submit
 * button both run submit, and the close button acts like back. The field is held only between
 * onViewCreated and onDestroyView.
 */
package app.screens

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import app.navigation.NavigatorCallbacks
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * The redeem screen: the code printed under a barcode or QR code is entered and handed to the
 * navigator, which redeems it. This build has no camera preview, so the code is typed.
 */
class BarcodeScannerFragment : BaseFragment() {
    private var codeEditor: EditText? = null

    override val title: String
        get() = getLocalizedString(R.string.screens_scanner_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openingAttributes = DisplayAttributes.standard()
        // The menu key from the arguments lets BaseFragment highlight the matching menu item on
        // resume; missing arguments leave it null.
        menuItemKey = arguments?.getString(ARG_MENU_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_barcode_scanner, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editor = view.findViewById<EditText>(R.id.fragment_barcode_scanner_code)
        codeEditor = editor
        // The event is null for a plain IME action, so the enter check uses a safe call; returning
        // true stops further handling of the action.
        editor.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                submit()
                true
            } else {
                false
            }
        }
        view.findViewById<Button>(R.id.fragment_barcode_scanner_submit).setOnClickListener { submit() }
        view.findViewById<View>(R.id.close_btn).setOnClickListener { activity?.onBackPressed() }
    }

    /** Hands a non-empty code to the navigator to redeem. */
    fun submit() {
        val code = codeEditor?.text?.toString()?.trim().orEmpty()
        if (code.isEmpty()) {
            // A blank code, whitespace only included, puts an error on the field and nothing is
            // sent.
            codeEditor?.error = getLocalizedString(R.string.screens_scanner_code_required)
            return
        }
        hideKeyboard()
        (screenCallbacks as NavigatorCallbacks).onBarcodeScanResult(code)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the editor reference keeps the destroyed view from being held while the
        // fragment itself lives on.
        codeEditor = null
    }

    companion object {
        const val ARG_MENU_KEY = "app.screens.BarcodeScannerFragment.menuKey"
    }
}
