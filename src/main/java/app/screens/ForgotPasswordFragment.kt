/*
 * A password-reset screen: the user enters an e-mail (or a user name, if the configured login type
 * allows it), the SDK is asked to reset the password, and the entered value is saved to the user
 * preferences. The display attributes read in onCreate decide two things: whether onCreateView
 * wraps the layout in a bottom sheet, and whether onViewCreated hides the close button. The submit
 * button is enabled only while the field holds text, and the keyboard's editor action is handled
 * by EditorActionListener. The server's answer goes to resetCallback.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ButtonEnablingTextWatcher
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.model.ConsumerPasswordReset
import app.ui.content.BottomSheetHelper
import timber.log.Timber

class ForgotPasswordFragment : BaseFragment() {

    /**
     * Null until onViewCreated runs. While it is null, submitPasswordReset does nothing.
     */
    private var emailField: EditText? = null

    companion object {
        /**
         * Arguments key for the DisplayAttributes: the class name followed by ".dispAttributes".
         */
        @JvmField
        val ARG_DISPLAY_ATTRIBUTES: String = ForgotPasswordFragment::class.java.name + ".dispAttributes"
    }

    @Override
    override fun onCreate(savedState: Bundle?) {
        // Missing arguments fall back to the default attributes, so openingAttributes is always set
        // before onCreateView reads inBottomSheet.
        super.onCreate(savedState)

        // For cancel buttons, etc.
        openingAttributes =
            BundleUtils.orEmpty(arguments).getParcelable<DisplayAttributes>(
                ARG_DISPLAY_ATTRIBUTES
            )
                ?: DisplayAttributes.standard()
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (openingAttributes.isBottomSheet) {
            // True if this fragment is used inside a Bottom Sheet
            BottomSheetHelper.createBottomSheet(
                inflater,
                container,
                R.layout.fragment_forgot_password
            )
        }
        else {
            // Create view inline
            inflater.inflate(R.layout.fragment_forgot_password, container, false)
        }
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set blurred background image
        val blurredImg = view.findViewById<View>(R.id.fragment_forgot_password_blurred_image_backdrop) as ImageView
        ImageLoader.loadHeroImage(whiteLabelApplication, blurredImg)

        // Setup email fields
        val emailEntry: EditText = view.findViewById(R.id.fragment_forgot_password_email) as EditText
        emailField = emailEntry
        val theme: ThemeHolder =
            (view.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder
        // The hint colour is the theme's primary colour, taken from the cached configuration.
        emailEntry.setHintTextColor(theme.getColour(ThemeHolder.ThemeColor.primary))

        // Setup button clicks
        val button = view.findViewById<View>(R.id.fragment_forgot_password_submit_button) as Button
        button.setOnClickListener { submitPasswordReset() }

        // Enable the button only while an address is entered
        emailEntry.addTextChangedListener(object : ButtonEnablingTextWatcher(button) {
            // Reads emailField rather than s. Both refer to the same editor, because emailField is
            // assigned before this watcher is added.
            override fun shouldEnable(s: CharSequence): Boolean {
                return !StringUtils.isEmpty(
                    emailField
                )
            }
        })
        emailEntry.setOnEditorActionListener(EditorActionListener(this))

        // Hide the close button when the screen is modal and may not be cancelled
        if (!openingAttributes.dismissOnBackdropTap && openingAttributes.showOnTop) {
            val modalCloseBtn = view.findViewById<View>(R.id.close_btn)
            modalCloseBtn.visibility = View.GONE
        }
    }

    /**
     * A blank entry is an error. Any other entry is sent if the configured loginType contains
     * "username" (so any non-blank text passes), or if the entry is a valid e-mail. Example: "bob"
     * fails with loginType "email" but is sent with "username,email". Any error shows the
     * invalid-e-mail message once.
     */
    fun submitPasswordReset() {
        var fieldErrors = false

        if (null != emailField) {
            val email = emailField?.text.toString()
            val args = arrayOf<Any>(email)
            Timber.d("Attempted to reset pw with email: %s", *args)

            if (StringUtils.isBlank(email)) {
                fieldErrors = true
            } else {
                val currentApplication = whiteLabelApplication
                val method = currentApplication.appCache.configuration.loginType
                // && binds before ||, so this reads as (loginType is set and contains "username")
                // or (the entry is an e-mail). A null loginType falls through to the e-mail check.
                if (null != method && method.contains("username") ||
                    StringUtils.isEmail(email)
                ) {
                    // The outcome arrives through resetCallback. The address is stored right after
                    // the request is made, whatever that outcome turns out to be.
                    currentApplication.sdk.resetConsumerPassword(
                        resetCallback,
                        ConsumerPasswordReset.reset(email)
                    )
                    // Remember the entered address
                    currentApplication.userPrefs.preferences.edit()
                        .putString(AppPreferences.email, email)
                        .apply()
                } else {
                    fieldErrors = true
                }
            }
            if (fieldErrors) {
                UiHelper.showMessageResource(
                    R.string.EE_SIGN_IN_EMAIL_INVALID,
                    context
                )
            }
        }
    }

    // region Success Callback
    private val resetCallback = AccountMessageListener(this, 0)
    // endregion
}
