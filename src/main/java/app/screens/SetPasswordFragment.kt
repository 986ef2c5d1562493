/*
 * Shows a set-password screen, either inside a bottom sheet or as a plain layout, depending on
 * display attributes passed in the arguments. onCreate reads the arguments, onCreateView inflates
 * the layout, and onViewCreated wires up the password editor, a validator tied to the Done button,
 * and the close button. onResume focuses the editor and opens the keyboard. A password-change
 * result reaches PasswordChangeCallback; on success it logs in with the stored user name and the
 * new password, and LoginConsumerCallback routes that login result to the host or to a message
 * before dismissing the bottom sheet.
 */
package app.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.TextValidator
import com.vallera.podifi.android.client.whitelabel.lib.utils.MessageCallback
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage
import com.vallera.podifi.android.sdk.message.PasswordChangeMessage
import com.vallera.podifi.android.sdk.model.Consumer
import app.ui.content.BottomSheetHelper
import timber.log.Timber
import listeners.ActionClickListener

/**
 * This fragment handles the setting of a password.
 */
class SetPasswordFragment : BaseFragment() {
    // Custom Password Editor
    lateinit var passwordEditor: CustomPasswordEditor

    // The token
    var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = BundleUtils.orEmpty(arguments)

        // The !! throws if the display attributes argument is absent, so callers must always
        // supply ARG_DISPLAY_ATTRIBUTES; the token, by contrast, may be null.
        openingAttributes = bundle.getParcelable(ARG_DISPLAY_ATTRIBUTES)!!
        token = bundle.getString(ARG_TOKEN)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both branches use the same layout; the bottom-sheet branch hands it to the helper
        // together with the display attributes.
        return if (openingAttributes.isBottomSheet) {
            val lookup = BottomSheetHelper.lookup
            lookup.createBottomSheet(
                inflater,
                container,
                R.layout.fragment_set_password,
                openingAttributes
            )
        } else {
            inflater.inflate(R.layout.fragment_set_password, container, false)
        }

    }

    /**
     * This re-enables the up arrow that onViewCreated hides, so the host's normal navigation
     * returns when this screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        val fragmentActivity = activity as androidx.appcompat.app.AppCompatActivity?
        if (fragmentActivity != null) {
            if (fragmentActivity.supportActionBar != null) {
                fragmentActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When the keyboard is disabled, neither the focus request nor the keyboard toggle
        // happens.
        if (!AppUtils.isKeyboardDisabled()) {
            /*
             * As the fragment opens the keyboard may obscure any buttons. Move the focus to the password field and
             * then open the keyboard.
             */
            passwordEditor.requestFocus()
            val activity = this.activity as WhiteLabelMainActivity?
            if (activity != null) {
                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is shown only when the host activity is still attached.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backdropImage = view.findViewById<ImageView>(R.id.fragment_reset_password_blurred_image_backdrop)
        // The backdrop image view is filled with the application's hero image.
        ImageLoader.loadHeroImage(whiteLabelApplication, backdropImage)

        // Password editor
        passwordEditor = view.findViewById(R.id.password)

        /* Get the theme holder from the application */
        val themeHolder = (view.context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder

        passwordEditor.setHintTextColour(themeHolder.getColour(ThemeHolder.ThemeColor.primary))

        passwordEditor.setHint(getLocalizedString(R.string.EE_SET_PASSWORD_PLACEHOLDER))

        passwordEditor.initialise()
        // The visibility toggle is forced visible so the user can reveal the typed password.
        passwordEditor.visibilityToggle.visibility = View.VISIBLE

        // Done button
        val done = view.findViewById<Button>(R.id.done)
        done.setOnClickListener(ActionClickListener(this))

        val fragmentActivity = activity as androidx.appcompat.app.AppCompatActivity?
        if (fragmentActivity != null) {
            if (fragmentActivity.supportActionBar != null) {
                // The up arrow stays hidden while this screen is shown; onPause turns it back on.
                fragmentActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            }
        }

        // The validator is built with the Done button, and isValid decides for each text value
        // whether the input passes.
        passwordEditor.addValidator(object : TextValidator(done) {
            // The strength check reads the editor's passwordScore rather than s. For example,
            // "abc" with a score below minimumPasswordScore fails, and null or "" fails whatever
            // the score.
            override fun isValid(s: CharSequence?): Boolean {
                /*
                 * Handle null case; the password must be non-empty and strong enough
                 */
                return s != null && s.isNotEmpty() && passwordEditor.passwordScore >= whiteLabelApplication.getAppSettings().minimumPasswordScore()
            }
        })

        // Setup the close button callback
        val closeImageButton = view.findViewById<ThemedCloseImageButton>(R.id.close_btn)

        // The close button is handled by ScreenClickListener with code 2.
        closeImageButton.setOnClickListener(ScreenClickListener(this, 2))
    }

    /**
     * The title is resolved through the localized string lookup each time it is read.
     */
    override val title: String
        get() = getLocalizedString(R.string.EE_SET_PASSWORD_TITLE)

    /**
     * This class deals with changing the password callback messages.
     */
    private inner class PasswordChangeCallback : MessageCallback(this@SetPasswordFragment) {
        override fun onMessage(data: Any?) {
            // The cast throws if the delivered data is not a PasswordChangeMessage.
            val msg = data as PasswordChangeMessage

            // Progress is hidden before both the success branch and the failure branch.
            hideProgress()
            if (msg.type == PasswordChangeMessage.Type.SUCCESS) {
                /*
                 * Successfully changed the password. Login with the stored username and the new password.
                 */
                UiHelper.showMessageResource(
                    R.string.EE_FORGOTTEN_PASSWORD_UPDATED_SUCCESS_MESSAGE,
                    context
                )

                // The spinner covers the login request that starts below.
                showSpinner()
                val builder = Consumer.Builder()
                builder.setUserName(whiteLabelApplication.userPrefs.userName)
                val loginInfo = whiteLabelApplication.appCache.configuration.loginType
                // The email is also set to the user name when the login type is null or does not
                // contain "username". For example, "email" sets it, "username" does not, and a
                // null login type gives null != true, so it is set.
                if (loginInfo?.contains("username") != true) {
                    builder.setEmail(whiteLabelApplication.userPrefs.userName)
                }
                // The editor's current text is the newly chosen password, which is sent together
                // with the stored user name.
                builder.setPassword(passwordEditor.text)

                // The login result arrives asynchronously at loginConsumerCallback.
                podifiSdk.loginConsumer(loginConsumerCallback, builder.build())
            } else {
                // A message supplied by the server is preferred; the generic failure string is
                // used only when none is present.
                val errorMessage = msg.errorMessage
                if (errorMessage != null) {
                    UiHelper.showMessage(errorMessage, context)
                } else {
                    UiHelper.showMessageResource(
                        R.string.EE_FORGOTTEN_PASSWORD_UPDATE_FAILED,
                        context
                    )
                }
            }
        }
    }

    /**
     * This class deals with getting the message back from the attempt to login.
     */
    private inner class LoginConsumerCallback : MessageCallback(this@SetPasswordFragment) {
        override fun onMessage(data: Any?) {
            // The nullable cast is followed by !! in the log call, so a null message throws there.
            val message = data as LoginConsumerMessage?

            Timber.d("Got login callback message type:%s", message!!.type)

            hideProgress()

            // Types not listed fall to the empty else branch, but the bottom sheet is still
            // dismissed below.
            when (message.type!!) {
                LoginConsumerMessage.Type.SUCCESS 	-> {
                    // The host's screenCallbacks must implement LoginFragment.LoginListener, or
                    // this cast throws.
                    whiteLabelApplication.onApplicationForeground()
                    (screenCallbacks as LoginFragment.LoginListener).onLoginComplete()
                }
                LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED -> (screenCallbacks as LoginFragment.LoginListener).onLoginConfirmConsumerDeviceNotAllowed()
                LoginConsumerMessage.Type.FAILED_NO_CONNECTION 			-> UiHelper.showMessageResource(
                    R.string.EE_LOGIN_REGISTER_FAILED_NO_CONNECTION,
                    context
                )
                LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS 	-> UiHelper.showMessageResource(
                    R.string.EE_LOGIN_REGISTER_FAILED_INVALID_CREDENTIALS,
                    context
                )
                LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN 	-> UiHelper.showMessageResource(
                    R.string.EE_LOGIN_REGISTER_FAILED_INVALID_ACCESS_TOKEN,
                    context
                )
                LoginConsumerMessage.Type.FAILED 						-> UiHelper.showMessageResource(
                    R.string.EE_LOGIN_REGISTER_FAILED,
                    context
                )
                else -> {}
            }

            // The bottom sheet is dismissed for every outcome, including failures that only show a
            // message.
            BottomSheetHelper.dismissBottomSheet(activity)
        }
    }

    // Argument keys
    companion object {
        // The token
        val ARG_TOKEN = SetPasswordFragment::class.java.name + ".token"

        // The white label configuration
        val ARG_DISPLAY_ATTRIBUTES = SetPasswordFragment::class.java.name + ".displayAttributes"
    }

    // The password change callback
    val passwordChangeCallback: MessageCallback = PasswordChangeCallback()

    // The login consumer callback
    val loginConsumerCallback: MessageCallback = LoginConsumerCallback()

    /**
     * This interface facilitates the passing back of information from the fragment.
     */
    interface SetPasswordCloseListener {

        /**
         * This is called when the close button is pressed.
         */
        fun onSetPasswordCloseButtonPressed()
    }
}
