/*
 * Runs the sign-in screen. It picks username or email login from the configuration, wires the
 * form, a Facebook SDK button and a Google button, and reports the outcome to the host through
 * LoginListener. Setup follows the lifecycle order: onCreate builds loginCallback, the Facebook
 * CallbackManagerImpl and the permission list; onViewCreated binds the views and registers the SDK
 * callback; onStart may show the last-login dialog; onActivityResult forwards results back to the
 * SDK. loginCallback turns each LoginConsumerMessage into a host call or an error message, and
 * signInLaunched limits the last-login dialog to once per created view.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResultCallback
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage
import com.vallera.podifi.android.sdk.model.Consumer
import app.logging.LogMode
import timber.log.Timber
import listeners.ClickCallbackListener
import java.util.ArrayList

class LoginFragment : BaseFragment(), CustomPasswordEditor.PasswordObserver {

    /**
     * The lateinit views are assigned in onViewCreated, and callbackManager, loginCallback and
     * tokenLoginCallback are assigned in onCreate. Reading any of them earlier throws
     * UninitializedPropertyAccessException, so onStart, onResume and resetFacebookSession rely on
     * the view already existing.
     */
    lateinit var rootLayout: LinearLayout
    lateinit var usernameEditor: EditText
    lateinit var emailEditor : EditText
    lateinit var passwordEditor: CustomPasswordEditor
    lateinit var loginButton: Button
    lateinit var loginCallback: ResultCallback
    lateinit var facebookButton: LoginButton
    lateinit var googleSignInButton: View
    lateinit var facebookLoginButton: View
    lateinit var callbackManager: CallbackManagerImpl
    lateinit var tokenLoginCallback: LoginCallback

    /**
     * Set when onStart shows the last-login dialog and cleared at the end of onViewCreated. The
     * dialog therefore appears at most once per view instance, even though onStart runs again each
     * time the fragment becomes visible.
     */
    var signInLaunched = false

    public override val title: String
        get() = getLocalizedString(R.string.EE_LOGIN_TITLE)

    /**
     * Returns false when the application is null, when loginType is null, or when loginType does
     * not contain "username". The == true comparison folds the nullable result into a plain
     * Boolean. The result decides both which identifier editor is shown and which one isFormValid
     * checks.
     */
    fun isUsernameLogin(): Boolean {
        return whiteLabelApplication?.let { it.appCache.configuration.loginType?.contains("username") } == true
    }

    /**
     * When the configuration preferences contain a "facebookLogin" key, the configuration flag
     * decides. Otherwise the packaged facebook_login_enabled resource is the fallback. The check
     * is evaluated on every access.
     */
    val isFacebookLoginEnabled: Boolean
        get() {
            val hasNode = whiteLabelApplication.appCache.configuration.preferences.containsKey("facebookLogin")
            return if (hasNode) {
                whiteLabelApplication.appCache.configuration.facebookLoginEnabled
            } else resources.getBoolean(R.bool.facebook_login_enabled)
        }

    /**
     * Checks the editor that matches the login mode, plus the password. For example, in email mode
     * an empty email editor makes this false even when the username editor holds text.
     */
    val isFormValid: Boolean
        get() = if (isUsernameLogin()) {
            !(StringUtils.isEmptyInput(usernameEditor) ||
                    StringUtils.isBlank(passwordEditor.text))
        } else {
            !(StringUtils.isEmptyInput(emailEditor) ||
                    StringUtils.isBlank(passwordEditor.text))
        }

    @JvmField
    var facebookToken: String? = null

    /**
     * Results reach the Facebook CallbackManagerImpl, and through it the callback registered on
     * facebookButton, only while Facebook login is enabled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (isFacebookLoginEnabled) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Filled in onCreate and handed to facebookButton in onViewCreated, so it is complete before
     * the view is created.
     */
    val facebookPermissions = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginCallback = object : ResultCallback(this) {
            override fun onResult(result: Any) {
                // The cast throws ClassCastException if the callback receives anything other than
                // a LoginConsumerMessage.
                val loginConsumerMessage = result as LoginConsumerMessage
                Timber.i("Got login callback message type:" + loginConsumerMessage.type)
                hideProgress()

                // SUCCESS and the refused device-ownership change are passed to the host. Each
                // cast to LoginListener throws if the host's screenCallbacks do not implement it.
                if (loginConsumerMessage.type == LoginConsumerMessage.Type.SUCCESS) {
                    // clear the session
                    whiteLabelApplication.appCache.clearSession()
                    whiteLabelApplication.onApplicationForeground()
                    // Writes the status value 4, which is the value onStart compares against.
                    // After a successful login the last-login dialog is therefore not offered
                    // again.
                    whiteLabelApplication.userPrefs.setLoginStatus(4)
                    (screenCallbacks as LoginListener).onLoginComplete()
                } else if (loginConsumerMessage.type == LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED) {
                    (screenCallbacks as LoginListener).onLoginConfirmConsumerDeviceNotAllowed()
                } else if (!StringUtils.isBlank(loginConsumerMessage.errorMessage)) {
                    // A non-blank error message from the server takes priority over the text
                    // mapped from the message type below.
                    UiHelper.showMessage(loginConsumerMessage.errorMessage, context)
                } else {
                    // Reached only when no error message was returned. The three known failure
                    // types get their own strings, and any other type gets the generic
                    // EE_LOGIN_REGISTER_FAILED text.
                    when (loginConsumerMessage.type) {
                        LoginConsumerMessage.Type.FAILED_NO_CONNECTION -> UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_NO_CONNECTION,
                                loginConsumerMessage,
                                context)
                        LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS -> UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_INVALID_CREDENTIALS,
                                loginConsumerMessage,
                                context)
                        LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN -> UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED_INVALID_ACCESS_TOKEN,
                                loginConsumerMessage,
                                context)
                        else -> UiHelper.showErrorMessage(R.string.EE_LOGIN_REGISTER_FAILED,
                                loginConsumerMessage,
                                context)
                    }
                }
            }
        }

        // Created here so that it exists before onViewCreated registers it on facebookButton and
        // before onActivityResult uses it.
        callbackManager = CallbackManagerImpl()

        facebookPermissions.add("email")

        // "email" is always requested. "user_birthday" is added only when the build resource
        // enables it.
        if (resources.getBoolean(R.bool.facebook_login_requests_user_birthday)) {
            facebookPermissions.add("user_birthday")
        }
        tokenLoginCallback = LoginCallback(this, this)
    }

    override fun onResume() {
        super.onResume()

        if (whiteLabelApplication.getConsumer() == null && (whiteLabelApplication).isLoginOnStartup()) {
            (hostActivity as WhiteLabelMainActivity).logBackStack()
        }

        rootLayout.requestFocus()
    }

    // Check for last used provider only If user is not logged in
    override fun onStart() {
        super.onStart()
        val userPrefs = whiteLabelApplication.userPrefs
        // The dialog is skipped once the stored status equals 4, the value the success path
        // writes. facebookButton and googleSignInButton come from onViewCreated, which runs before
        // onStart.
        if (!signInLaunched && userPrefs.loginStatus() != 4) {
            signInLaunched = true
            UiHelper.showLastLoginDialog(hostActivity as WhiteLabelMainActivity, facebookButton, googleSignInButton)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val blurredImageBackdrop = view.findViewById<ImageView>(R.id.fragment_login_blurred_image_backdrop)
        ImageLoader.loadHeroImage(whiteLabelApplication, blurredImageBackdrop)

        // Initialize redirect button
        rootLayout = view.findViewById(R.id.login_root_linearlayout)
        // facebookButton is the SDK LoginButton that carries the permissions and the callback.
        // facebookLoginButton is a separate view with its own click listener.
        facebookButton = view.findViewById(R.id.facebook_signin)
        facebookLoginButton = view.findViewById(R.id.fragment_login_facebook_login_button)
        facebookLoginButton.setOnClickListener(FacebookClickListener(this, 0))

        // setFragment makes the SDK start login from this fragment, so the result arrives in
        // onActivityResult above.
        facebookButton.setPermissions(facebookPermissions)
        facebookButton.setFragment(this)
        facebookButton.registerCallback(callbackManager, FacebookSignInCallback(this))
        // Only the separate view is hidden when Facebook is disabled; the SDK button's visibility
        // is left unchanged.
        if (!isFacebookLoginEnabled) {
            facebookLoginButton.visibility = View.GONE
        } else {
            facebookLoginButton.visibility = View.VISIBLE
        }
        facebookButton.setFragment(this)

        // Setup Google Sign In
        googleSignInButton = view.findViewById(R.id.google_signin)
        val application = whiteLabelApplication
        // The button is shown only when the application exists, the user is not already signed in
        // with Google, and the configuration enables Google login. Otherwise it stays hidden with
        // no click listener.
        if (application != null && !application.userPrefs.isGoogleSignedIn && application.appCache.configuration.isGoogleLoginEnabled) {
            googleSignInButton.visibility = View.VISIBLE
            googleSignInButton.setOnClickListener(GoogleSignInClickListener(this, 1))
        } else {
            googleSignInButton.visibility = View.GONE
        }

        val orContainer = view.findViewById<LinearLayout>(R.id.fragment_login_or_container)
        // The separator is hidden only when both Facebook and Google are disabled in the
        // configuration.
        if (!isFacebookLoginEnabled && !whiteLabelApplication.appCache.configuration.isGoogleLoginEnabled){
            orContainer.visibility = View.GONE
        } else {
            orContainer.visibility = View.VISIBLE
        }

        val whiteLabelApp = view.context.applicationContext as WhiteLabelApplication
        // The !! throws NullPointerException when the configuration has no theme. The primary
        // colour tints the hints of all three editors.
        val theme: ThemeHolder = whiteLabelApp.appCache.configuration.themeHolder!!
        val hintInputColor = theme.getColour(ThemeHolder.ThemeColor.primary)

        // Initialize login button
        loginButton = rootLayout.findViewById(R.id.fragment_login_complete_login_button)
        loginButton.setOnClickListener(ClickCallbackListener(this, ClickCallbackListener.LOGIN))
        // The button starts enabled. One FormTextWatcher instance, which holds this button, is
        // shared by both identifier editors.
        loginButton.isEnabled = true
        val textWatcher = FormTextWatcher(this, loginButton)

        usernameEditor = view.findViewById(R.id.login_page_username_editor)
        usernameEditor.addTextChangedListener(textWatcher)
        usernameEditor.setHintTextColor(hintInputColor)

        emailEditor = view.findViewById(R.id.login_page_email_editor)
        emailEditor.addTextChangedListener(textWatcher)
        emailEditor.setHintTextColor(hintInputColor)

        // this will find out what type of login we have , and set visibility to it
        if (isUsernameLogin()) {
            usernameEditor.visibility = View.VISIBLE
            emailEditor.visibility = View.GONE
        } else {
            usernameEditor.visibility = View.GONE
            emailEditor.visibility = View.VISIBLE
        }

        // Initialize password editor
        passwordEditor = view.findViewById(R.id.login_page_password_editor)
        // Registers this fragment as the editor's PasswordObserver. The password editor is watched
        // by PasswordWatcher rather than by FormTextWatcher.
        passwordEditor.setObserver(this)
        passwordEditor.setHintTextColour(hintInputColor)
        val passwordChecker = PasswordChecker(this)
        passwordEditor.addTextWatcher(PasswordWatcher(this, passwordChecker, loginButton))

        // set OnClick listener for forgotpassword
        val forgotPasswordTextView = view.findViewById<TextView>(R.id.fragment_login_forgot_password_button)
        forgotPasswordTextView.setOnClickListener(ClickActionListener(this, 0))

        val loginDetails = view.findViewById<TextView>(R.id.login_appdetails_version)
        // findViewById returns null when the layout has no version label, so the label is
        // optional.
        if (loginDetails != null) {
            val version = AppUtils.getAppVersion(whiteLabelApplication)
            // The debug label is added only when LogMode.resolve returns 1.
            val debugLabel = if (LogMode.resolve(view.context) == 1) {
                getLocalizedString(R.string.EE_LOGGING_LEVEL_DEBUG)
            } else {
                ""
            }
            // The format joins prefix, version, a space and the label. With no debug label the
            // text ends in a space, so "Version " and "1.0" give "Version 1.0 ".
            loginDetails.text = String.format("%s%s %s", getLocalizedString(R.string.EE_SIGN_IN_VERSION_PREFIX), version, debugLabel)
        }
        // reset so that onStart checks the last login again
        signInLaunched = false
    }

    interface LoginListener {
        fun onLoginComplete()
        fun onLoginConfirmConsumerDeviceNotAllowed()
        fun onLoginFacebookLoginSuccess(consumer: Consumer?, validatedAccessToken: String)
        fun onLoginForgotPasswordClicked()
    }

    companion object {
        const val NONE = 0

        @JvmStatic
        fun resetFacebookSession(loginFragment: LoginFragment) {
            if (loginFragment.whiteLabelApplication.userPrefs.isFacebookLoggedIn) {
                loginFragment.whiteLabelApplication.userPrefs.setFacebookUser(false)
                loginFragment.whiteLabelApplication.userPrefs.clearFacebookSession()

                try {
                    LoginManager.getInstance().logOut()
                } catch (e: Exception) {
                    Timber.e(e, "Could not log out from facebook")
                }
            }
            loginFragment.googleSignInButton.isEnabled = true
            // allow clicks from facebook button
            loginFragment.facebookLoginButton.isEnabled = true
        }
    }
}
