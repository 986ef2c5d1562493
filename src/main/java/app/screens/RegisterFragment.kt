/*
 * Holds the account form and a list-dialog callback. In onCreate, RegisterFragment reads its
 * arguments to choose a Mode, and takes the shown and mandatory field names from a
 * DataCollectionConfig or from the settings store. onViewCreated hides unlisted views, adds the
 * server's select lists, opt-ins and additional texts, and wires the listeners. submitRegistration
 * runs validate, then buildConsumer, and sends the result through updateConsumer. onUpdated routes
 * a success, by mode, to the RegisterListener that screenCallbacks must implement. The companion
 * object keeps state shared across instances and parses the server's JSON settings.
 */
package app.screens

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ui.content.AdditionalTextCard
import app.ui.content.AdditionalTextField
import app.ui.content.OptinCardView
import app.ui.content.OptinField
import app.ui.dialog.ListItems.joinCommaSeparatedProperty
import app.ui.dialog.SelectOption
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.widget.LoginButton
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.model.AdditionalText
import com.vallera.podifi.android.client.whitelabel.lib.model.Optin
import com.vallera.podifi.android.client.whitelabel.lib.model.SelectList
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.FragmentMessageListener
import com.vallera.podifi.android.sdk.message.MessageListener
import com.vallera.podifi.android.sdk.message.UpdateConsumerMessage
import com.vallera.podifi.android.sdk.model.Consumer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import settings.SettingsStore as BaseSettingsStore
import social.SocialLoginCallback
import social.login.SocialLoginResult
import social.login.FacebookLoginResult
import listeners.FragmentClickListener

/**
 * Sets the value chosen in a select list dialog (date of birth, the server's select lists)
 */
class SelectListCallback(fragment: RegisterFragment, valueView: TextView, selectList: SelectList) :
    ListDialogFragment.EmptyListener() {

    private val fragment: RegisterFragment
    private val selectList: SelectList
    private val valueView: TextView

    /**
     * Only asks the dialog to bring the keyboard back later; it does not dismiss the dialog.
     */
    override fun onSecondaryAction(dialog: ListDialogFragment) {
        dialog.showKeyboardDeferred()
    }

    /** The dialog's primary button (Close). */
    override fun onPrimaryAction(dialog: ListDialogFragment) {
        dialog.dismiss()
    }

    /**
     * Persists this string to the input field.
     * @param option
     */
    override fun onItemSelected(dialog: ListDialogFragment, option: SelectOption) {
        // A null key empties the field and restores the click-to-set hint.
        if (option.key == null) { // Means we have deselected
            valueView.setHint(fragment.getLocalizedString(R.string.EE_REGISTER_DATE_OF_BIRTH_CLICK_TO_SET))
            valueView.text = ""
        } else {
            if (selectList.multiple) {
                // For a multiple list, the option's text is formatted by
                // joinCommaSeparatedProperty with ", " as the separator.
                valueView.text = option.text.joinCommaSeparatedProperty(", ")
            } else {
                valueView.text = option.text
            }
            // A real choice clears any error mark that validate put on this field.
            valueView.error = null
        }

        // Single select: defer showing the keyboard again
        if (!selectList.multiple) {
            // Multi-select leaves reopening the keyboard to onSecondaryAction, since the dialog
            // stays open.
            dialog.showKeyboardDeferred()
        }
    }

    init {
        this.fragment = fragment
        this.valueView = valueView
        this.selectList = selectList
    }
}

/**
 * The registration and account form: e-mail, user name, password, phone, date of birth,
 * favourite site, the server's select lists, opt-ins and additional texts, and the terms. It
 * creates an account, edits the logged-in one, completes a social (Facebook/Google) profile, or
 * collects the fields a tile asks for (data collection). The fields shown come from the server
 * setting "registrationFields" (comma separated), the mandatory ones from "requiredAttributes".
 */
class RegisterFragment : BaseFragment(), ListDialogFragment.ListenerProvider, DismissableFragment {

    /** What the form is for. */
    enum class Mode { REGISTER, EDIT, UPDATE_REQUIRED, FACEBOOK, GOOGLE, DATA_COLLECTION }

    /** The navigator's reactions to the form. */
    interface RegisterListener {
        fun onRegisterComplete()
        fun onRegisterUpdateComplete()
        fun onRequiredAccountUpdateComplete()
        fun onRegisterUpdateContinueWithHero(key: String?, attributes: DisplayAttributes?)
        fun onRegisterPreLogout(successListener: ConfirmationListener)
        fun onRegisterLogoutComplete()
        fun onRegisterCancelClicked()
        fun onRegisterDeleteAccountClicked(successListener: ConfirmationListener)
        fun onRegisterPrivacyPolicyClicked()
        fun onRegisterTermsAndConditionsClicked()
        fun onRegisterFacebookLoginComplete()
        fun onRegisterConfirmConsumerDeviceNotAllowed()
        fun onRegisterFacebookLoginSuccess(consumer: Consumer?, continuationUri: String)
    }

    /**
     * Set in onCreate from the arguments. It decides the title, password visibility, social
     * buttons, logout and delete links, button text, and what onUpdated does on success.
     */
    var mode = Mode.REGISTER
    /**
     * Read from ARG_MANDATORY. When true, handleBackPressed reports true.
     */
    var mandatory = false
    var dataCollection: DataCollectionConfig? = null

    @JvmField var rootView: View? = null
    lateinit var emailEditor: EditText
    lateinit var usernameEditor: EditText
    lateinit var passwordEditor: CustomPasswordEditor
    lateinit var phoneEditor: EditText
    lateinit var birthDayView: TextView
    lateinit var birthMonthView: TextView
    lateinit var siteView: TextView
    lateinit var termsCheckBox: CheckBox
    lateinit var fieldContainer: ViewGroup
    @JvmField var completeRegistrationButton: Button? = null
    @JvmField var logoutTextView: TextView? = null
    @JvmField var facebookSignInView: View? = null
    @JvmField var googleSignInView: View? = null
    @JvmField var orContainer: View? = null
    /**
     * Receives the activity results that onActivityResult forwards, and passes them to the
     * callback registered on the Facebook LoginButton.
     */
    lateinit var callbackManager: CallbackManagerImpl

    /**
     * Cleared by logOutFacebook.
     */
    @JvmField var facebookToken: String? = null
    @JvmField var loginCallback: MessageListener<Any>? = null
    @JvmField var logoutListener: MessageListener<Any>? = null
    @JvmField var displayedConsumer: Consumer? = null
    @JvmField var optins: Array<Optin>? = null
    @JvmField var additionalTexts: Array<AdditionalText>? = null
    /**
     * onUpdated resets this to false after a successful update in any mode other than REGISTER.
     */
    @JvmField var finishAfterUpdate = false
    /**
     * Dialog listeners keyed by dialog label. createListener looks in this map first and then in
     * dialogCallbacks, so a label present in both resolves here.
     */
    @JvmField val callbacksByKey = HashMap<String, ListDialogFragment.Listener>()
    @JvmField val dialogCallbacks = HashMap<String, ListDialogFragment.Listener>()

    /** Set once the password field was focused, so the typed password is the one to send. */
    var passwordToggleVisible = false
    /**
     * Names of required fields, filled in onCreate before any view exists. showField, validate,
     * addConfiguredFields and ColorCheckListener all read it.
     */
    val mandatoryFields = HashSet<String>()
    /**
     * Names of the fields the form shows, from the DataCollectionConfig or the registrationFields
     * setting. shows() tests membership in this list.
     */
    private val fields = ArrayList<String>()
    /**
     * Server select-list views keyed by list name, in insertion order. validate, buildConsumer and
     * restoreMonthOfBirth iterate over it.
     */
    private val selectFields = LinkedHashMap<String, TextView>()
    /**
     * Null until a site is picked on this screen. A cleared choice is stored as a pair of empty
     * strings.
     */
    private var selectedSite: Pair<String, String>? = null

    /**
     * REGISTER and EDIT each have their own title. Every other mode uses the complete-profile
     * title.
     */
    override val title: String
        get() = getLocalizedString(
            when (mode) {
                Mode.REGISTER -> R.string.screens_register_title
                Mode.EDIT -> R.string.screens_edit_account_title
                else -> R.string.EE_EDIT_ACCOUNT_TITLE_COMPLETE_PROFILE
            }
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        openingAttributes = args.getParcelable(ARG_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.standard()
        menuItemKey = args.getString(ARG_MENU_KEY)
        dataCollection = args.getParcelable(ARG_DATA_COLLECTION)
        val app = whiteLabelApplication
        // Without EDIT_MODE_KEY, edit mode follows whether a consumer is logged in.
        editMode = args.getBoolean(EDIT_MODE_KEY, app.getConsumer() != null)
        // An explicit ARG_MODE wins. Otherwise a data collection config gives DATA_COLLECTION,
        // then edit mode gives EDIT, and anything else gives REGISTER. Example: no mode argument,
        // a config present and a logged-in user give DATA_COLLECTION.
        mode = (args.getSerializable(ARG_MODE) as? Mode) ?: when {
            dataCollection != null -> Mode.DATA_COLLECTION
            editMode -> Mode.EDIT
            else -> Mode.REGISTER
        }
        // ARG_MANDATORY is stored with putSerializable, so it is read back the same way. If it is
        // absent, the value is false.
        mandatory = (args.getSerializable(ARG_MANDATORY) as? Boolean) ?: false
        // Copies values into companion fields. These outlive this instance and are shared with
        // every other RegisterFragment.
        registerMode = mode
        facebookLoginFlow = mode == Mode.FACEBOOK
        // The social modes keep the currentConsumer that forFacebook or forGoogle set. All other
        // modes replace it with the logged-in consumer, which may be null.
        if (mode != Mode.FACEBOOK && mode != Mode.GOOGLE) {
            currentConsumer = app.getConsumer()
        }

        val settings: BaseSettingsStore = app.appCache.getSettings()
        fields.clear()
        // A data collection config overrides the settings for both lists. Example:
        // registrationFields " email, phone,,site" gives [email, phone, site].
        fields.addAll(dataCollection?.fields ?: splitNames(settings.preferences.getString(KEY_REGISTRATION_FIELDS)))
        mandatoryFields.clear()
        mandatoryFields.addAll(dataCollection?.mandatoryFields ?: splitNames(settings.preferences.getString(KEY_REQUIRED_ATTRIBUTES)))
        // Opt-ins and additional texts are kept only if their name is in fields, so fields must be
        // filled before this line.
        optins = parseOptins(settings.preferences.getString(KEY_OPTINS)).filter { shows(it.name) }.toTypedArray()
        additionalTexts = parseAdditionalTexts(settings.preferences.getString(KEY_ADDITIONAL_TEXTS)).filter { shows(it.name) }.toTypedArray()

        callbackManager = CallbackManagerImpl()
        loginCallback = FacebookLoginCallback(this, this)
        logoutListener = LogoutResultCallback(this, this)
    }

    /** Whether the form shows this field; a data collection form shows only the fields it asks for. */
    private fun shows(name: String): Boolean = fields.contains(name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        toolbar = view.findViewById(R.id.fragment_register_toolbar)
        toolbar?.title = title
        emailEditor = view.findViewById(R.id.fragment_register_email)
        usernameEditor = view.findViewById(R.id.fragment_register_username)
        passwordEditor = view.findViewById(R.id.fragment_register_password)
        phoneEditor = view.findViewById(R.id.fragment_register_phone)
        birthDayView = view.findViewById(R.id.fragment_register_birth_day)
        birthMonthView = view.findViewById(R.id.fragment_register_birth_month)
        siteView = view.findViewById(R.id.fragment_register_site)
        termsCheckBox = view.findViewById(R.id.fragment_register_terms_checkbox)
        fieldContainer = view.findViewById(R.id.card_view_layout)
        completeRegistrationButton = view.findViewById(R.id.fragment_register_complete_button)
        logoutTextView = view.findViewById(R.id.fragment_register_logout_textview)
        facebookSignInView = view.findViewById(R.id.fragment_register_facebook_signin)
        googleSignInView = view.findViewById(R.id.fragment_register_google_signin)
        googleSignInView?.setOnClickListener(GoogleSignInClickListener(this, 1))
        orContainer = view.findViewById(R.id.fragment_register_or_container)

        // Each view is shown only if its name is in fields. The birth and terms containers show or
        // hide both birth views, and the checkbox together with its label.
        showField(emailEditor, FIELD_EMAIL)
        showField(usernameEditor, FIELD_USERNAME)
        showField(phoneEditor, FIELD_PHONE)
        showField(view.findViewById(R.id.fragment_register_birth_container), FIELD_DATE_OF_BIRTH)
        showField(siteView, FIELD_SITE)
        showField(view.findViewById(R.id.fragment_register_terms_container), FIELD_TERMS)
        // A new account always needs a password; an existing one keeps its own unless changed.
        passwordEditor.visibility = if (mode == Mode.REGISTER || (mode == Mode.EDIT && shows(FIELD_PASSWORD))) View.VISIBLE else View.GONE
        emailEditor.onFocusChangeListener = FocusChangeHandler(this, 1)
        // In REGISTER, the password counts as typed from the start. In other modes the field shows
        // PASSWORD_PLACEHOLDER and gets a FocusChangeHandler, and buildConsumer sends a password
        // only once passwordToggleVisible is true.
        if (mode == Mode.REGISTER) {
            passwordToggleVisible = true
        } else {
            passwordEditor.setText(PASSWORD_PLACEHOLDER)
            passwordEditor.onFocusChangeListener = FocusChangeHandler(this, 0)
        }

        birthDayView.hint = getLocalizedString(R.string.EE_REGISTER_DATE_OF_BIRTH_CLICK_TO_SET)
        // Day and month use fixed single-choice lists, "1" to "31" and "1" to "12".
        birthDayView.setOnClickListener(SelectListOpener(this, SelectList(FIELD_DATE_OF_BIRTH, null, false, (1..31).map { it.toString() }), birthDayView, FIELD_DATE_OF_BIRTH, false))
        birthMonthView.setOnClickListener(SelectListOpener(this, SelectList(FIELD_MONTH_OF_BIRTH, null, false, (1..12).map { it.toString() }), birthMonthView, FIELD_MONTH_OF_BIRTH, false))
        siteView.setOnClickListener(FragmentClickListener(this, FragmentClickListener.CHOOSE_SITE))
        val termsLabel = view.findViewById<TextView>(R.id.fragment_register_terms_label)
        // ColorCheckListener recolours the terms label on toggle, and only if terms is mandatory.
        termsCheckBox.setOnCheckedChangeListener(ColorCheckListener(this, termsLabel, FIELD_TERMS))
        termsLabel.setOnClickListener(FragmentClickListener(this, FragmentClickListener.TERMS))
        view.findViewById<View>(R.id.fragment_register_privacy).setOnClickListener(FragmentClickListener(this, FragmentClickListener.PRIVACY_POLICY))

        // Appends the dynamic views to fieldContainer, after the views already in the layout.
        addConfiguredFields()

        val message = view.findViewById<TextView>(R.id.fragment_register_message)
        val collection = dataCollection
        message.text = collection?.message
        // The message shows only for a data collection that has a non-empty message. The skip
        // button shows only if that config sets showSkip.
        message.visibility = if (collection?.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        val skipButton = view.findViewById<Button>(R.id.fragment_register_skip_button)
        skipButton.visibility = if (collection != null && collection.showSkip) View.VISIBLE else View.GONE
        skipButton.text = collection?.skipText
        skipButton.setOnClickListener(FragmentClickListener(this, FragmentClickListener.SKIP_DATA_COLLECTION))

        val button = completeRegistrationButton!!
        // The config's sendText is used first. Otherwise the text is the register label in
        // REGISTER mode, or the save-profile label in any other mode.
        button.text = collection?.sendText ?: getLocalizedString(if (mode == Mode.REGISTER) R.string.screens_register_button else R.string.EE_EDIT_ACCOUNT_TITLE_SAVE_PROFILE)
        button.setOnClickListener { submitRegistration() }

        val deleteView = view.findViewById<TextView>(R.id.fragment_register_delete_textview)
        val logout = logoutTextView!!
        // The logout and delete links exist only when editing an account.
        if (mode == Mode.EDIT) {
            logout.visibility = View.VISIBLE
            logout.setOnClickListener(FragmentClickListener(this, FragmentClickListener.LOG_OUT))
            deleteView.visibility = View.VISIBLE
            deleteView.setOnClickListener(FragmentClickListener(this, FragmentClickListener.DELETE_ACCOUNT))
        } else {
            logout.visibility = View.GONE
            deleteView.visibility = View.GONE
        }

        // facebookSignInView must be a LoginButton, or this cast throws. The button asks for the
        // email permission and reports to this fragment, so its result comes back through
        // onActivityResult to callbackManager.
        val facebookButton = facebookSignInView as LoginButton
        facebookButton.setPermissions(listOf("email"))
        facebookButton.setFragment(this)
        val handler = FacebookLoginHandler(this)
        facebookButton.registerCallback(callbackManager, object : SocialLoginCallback {
            override fun onSuccess(result: Any) {
                // The result is cast to SocialLoginResult, and only its access token is passed to
                // the handler.
                handler.onFacebookTokenReceived(FacebookLoginResult((result as SocialLoginResult).accessToken))
            }

            override fun onCancel() {
                handler.onCancel()
            }

            override fun onError() {
                handler.onLoginFailed()
            }
        })
        // Social buttons appear only in REGISTER mode, and then each only if its provider is
        // enabled in the configuration.
        if (mode == Mode.REGISTER) showSocialSignIn() else hideSocialSignIn()

        // Runs last, once every view and listener is in place.
        FormPrefillTask(this).run()
    }

    /**
     * Example: a mandatory phone field with the hint "Phone" gets "Phone " followed by the
     * localized required marker. Containers that are not TextViews only change visibility.
     */
    private fun showField(view: View, name: String) {
        view.visibility = if (shows(name)) View.VISIBLE else View.GONE
        if (view is TextView && mandatoryFields.contains(name)) {
            view.hint = (view.hint ?: "").toString() + " " + getLocalizedString(R.string.EE_REGISTER_REQUIRED)
        }
    }

    /** Adds the server's select lists, opt-ins and additional texts, in that order. */
    private fun addConfiguredFields() {
        val settings: BaseSettingsStore = whiteLabelApplication.appCache.getSettings()
        val inflater = LayoutInflater.from(requireContext())
        // Cleared because onViewCreated rebuilds these views each time it runs.
        selectFields.clear()
        // Lists not named in fields are skipped. Each added view gets its name as its tag, which
        // validate and buildConsumer use to find its definition and attribute key.
        for (list in parseSelectLists(settings.preferences.getString(KEY_SELECT_LISTS))) {
            if (!shows(list.name)) continue
            val field = inflater.inflate(R.layout.register_select_field, fieldContainer, false) as TextView
            // Falls back to the list name when the server gives no label.
            field.hint = list.label ?: list.name
            field.tag = list.name
            field.setOnClickListener(SelectListOpener(this, list, field, list.name, mandatoryFields.contains(list.name)))
            fieldContainer.addView(field)
            selectFields[list.name] = field
        }
        for (optin in optins ?: emptyArray()) {
            fieldContainer.addView(OptinCardView(requireContext(), optin).apply { tag = optin.name })
        }
        for (text in additionalTexts ?: emptyArray()) {
            fieldContainer.addView(AdditionalTextCard(requireContext(), text).apply { tag = text.name })
        }
    }

    override fun onResume() {
        super.onResume()
        // A companion flag, true between onResume and onPause, shared by all instances.
        isOpen = true
    }

    override fun onPause() {
        super.onPause()
        isOpen = false
        // Kept so the form comes back filled in when the screen is shown again.
        if (shouldRestoreState && view != null) {
            pendingConsumer = buildConsumer()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding this lets the Facebook SDK finish a login started from the LoginButton.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /** The listener of the list dialog this form opened, found by the dialog's label. */
    override fun createListener(fragment: ListDialogFragment): ListDialogFragment.Listener {
        // Looks up the dialog by its "dialog_label" argument, first in callbacksByKey and then in
        // dialogCallbacks. If neither has it, a new EmptyListener is returned.
        val label = fragment.arguments?.getString("dialog_label") ?: ""
        return callbacksByKey[label] ?: dialogCallbacks[label] ?: ListDialogFragment.EmptyListener()
    }

    /** A profile that must be completed cannot be left with back. */
    override fun handleBackPressed(): Boolean = mandatory

    fun showSocialSignIn() {
        val config = whiteLabelApplication.appCache.configuration
        val facebook = config.facebookLoginEnabled
        val google = config.isGoogleLoginEnabled
        facebookSignInView?.visibility = if (facebook) View.VISIBLE else View.GONE
        googleSignInView?.visibility = if (google) View.VISIBLE else View.GONE
        // The separator shows whenever at least one provider is enabled.
        orContainer?.visibility = if (facebook || google) View.VISIBLE else View.GONE
    }

    private fun hideSocialSignIn() {
        facebookSignInView?.visibility = View.GONE
        googleSignInView?.visibility = View.GONE
        orContainer?.visibility = View.GONE
    }

    fun hideEmailField() {
        emailEditor.visibility = View.GONE
    }

    fun hidePasswordField() {
        passwordEditor.visibility = View.GONE
    }

    fun hideUsernameField() {
        usernameEditor.visibility = View.GONE
    }

    /** Tells a social user that the account is secured by the provider they signed in with. */
    fun setupAccountSecurity(view: View?) {
        // Returns without effect if the view or the label is missing. The Google text is chosen
        // when the preferences record a Google registration; otherwise the Facebook text is used.
        val security = view?.findViewById<TextView>(R.id.fragment_register_account_security) ?: return
        security.visibility = View.VISIBLE
        security.text = getLocalizedString(
            if (whiteLabelApplication.userPrefs.isGoogleRegistration()) R.string.screens_account_secured_google
            else R.string.screens_account_secured_facebook
        )
    }

    fun restoreDateOfBirth() {
        // Leaves the view as it is when displayedConsumer or its attribute is null.
        getNullableAttribute(displayedConsumer, FIELD_DATE_OF_BIRTH)?.let { birthDayView.text = it }
    }

    /**
     * Besides the month, fills the select lists, e-mail, user name, phone, site name and terms
     * checkbox from displayedConsumer. With no consumer, the lookups all return null and nothing
     * changes.
     */
    fun restoreMonthOfBirth() {
        getNullableAttribute(displayedConsumer, FIELD_MONTH_OF_BIRTH)?.let { birthMonthView.text = it }
        for ((name, field) in selectFields) {
            getNullableAttribute(displayedConsumer, name)?.let { field.text = it }
        }
        val consumer = displayedConsumer ?: return
        consumer.email?.let { emailEditor.setText(it) }
        consumer.userName?.let { usernameEditor.setText(it) }
        consumer.phoneNumber?.let { phoneEditor.setText(it) }
        getNullableAttribute(consumer, "siteName")?.let { siteView.text = it }
        // The box is checked only for the exact text "true", which is how buildConsumer stores it.
        termsCheckBox.isChecked = getAttribute(consumer, FIELD_TERMS) == "true"
    }

    /** Called by the favourite-site dialog. */
    fun onSiteSelected(siteKey: String?, siteName: String?) {
        // A null key stores two empty strings. Example: ("s1", null) stores ("s1", "") and shows
        // an empty site name.
        selectedSite = if (siteKey == null) Pair("", "") else Pair(siteKey, siteName ?: "")
        siteView.text = siteName ?: ""
    }

    fun showAlert(title: String, message: String) {
        // Does nothing once the fragment no longer has a context.
        val context = context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Checks every shown field and marks the first wrong ones. Returns true when the form may be
     * sent: a valid e-mail, a password for a new account, every mandatory field filled and every
     * mandatory opt-in and the terms accepted.
     */
    fun validate(): Boolean {
        // Every check runs even after one fails, so all wrong fields get marked in one pass.
        var valid = true
        if (emailEditor.visibility == View.VISIBLE) {
            val email = emailEditor.text.toString().trim()
            // An empty e-mail passes unless e-mail is mandatory or the mode is REGISTER. Any
            // non-empty text must match Patterns.EMAIL_ADDRESS. Example: "" in EDIT with an
            // optional e-mail passes, but "" in REGISTER fails.
            if ((email.isNotEmpty() || mandatoryFields.contains(FIELD_EMAIL) || mode == Mode.REGISTER) &&
                !Patterns.EMAIL_ADDRESS.matcher(email).matches()
            ) {
                emailEditor.error = getLocalizedString(R.string.screens_invalid_email)
                valid = false
            }
        }
        if (usernameEditor.visibility == View.VISIBLE && mandatoryFields.contains(FIELD_USERNAME) && usernameEditor.text.isBlank()) {
            usernameEditor.error = getLocalizedString(R.string.screens_field_required)
            valid = false
        }
        // A password is required only in REGISTER. The problem is reported by a toast, and the
        // editor gets no error mark.
        if (passwordEditor.visibility == View.VISIBLE && mode == Mode.REGISTER && passwordEditor.text.toString().isEmpty()) {
            Toast.makeText(requireContext(), getLocalizedString(R.string.screens_password_required), Toast.LENGTH_LONG).show()
            valid = false
        }
        if (phoneEditor.visibility == View.VISIBLE && mandatoryFields.contains(FIELD_PHONE) && phoneEditor.text.isBlank()) {
            phoneEditor.error = getLocalizedString(R.string.screens_field_required)
            valid = false
        }
        // isShown also needs every ancestor to be visible, so hiding the container skips this
        // check. Day and month are checked together, but only the day view gets the mark.
        if (birthDayView.isShown && mandatoryFields.contains(FIELD_DATE_OF_BIRTH) &&
            (birthDayView.text.isBlank() || birthMonthView.text.isBlank())
        ) {
            birthDayView.error = getLocalizedString(R.string.screens_field_required)
            valid = false
        }
        if (siteView.visibility == View.VISIBLE && mandatoryFields.contains(FIELD_SITE) && siteView.text.isBlank()) {
            siteView.error = getLocalizedString(R.string.screens_field_required)
            valid = false
        }
        if (termsCheckBox.isShown && mandatoryFields.contains(FIELD_TERMS) && !termsCheckBox.isChecked) {
            termsCheckBox.error = getLocalizedString(R.string.screens_terms_required)
            valid = false
        }
        // Every list in selectFields is shown, so visibility is not checked here.
        for ((name, field) in selectFields) {
            if (mandatoryFields.contains(name) && field.text.isBlank()) {
                field.error = getLocalizedString(R.string.screens_field_required)
                valid = false
            }
        }
        // Dynamic cards are recognised by type, and their definition is found by the tag set in
        // addConfiguredFields. A card with no matching definition is not checked.
        for (i in 0 until fieldContainer.childCount) {
            val child = fieldContainer.getChildAt(i)
            if (child is OptinField) {
                val optin = optins?.firstOrNull { it.name == child.tag }
                if (optin != null && optin.mandatory && !child.isChecked()) {
                    child.showError()
                    valid = false
                }
            } else if (child is AdditionalTextField) {
                val text = additionalTexts?.firstOrNull { it.name == child.tag }
                if (text != null && text.mandatory && child.getText().isBlank()) {
                    child.setError(getLocalizedString(R.string.screens_field_required))
                    valid = false
                }
            }
        }
        return valid
    }

    /** The consumer as the form now describes it (based on the logged-in one when editing). */
    fun buildConsumer(): Consumer {
        // The base is displayedConsumer, or else currentConsumer. Its attributes are copied so
        // that each form field overwrites its own key and every other attribute is kept.
        val base = displayedConsumer ?: currentConsumer
        // REGISTER starts from an empty builder, and other modes start from the base's values.
        // Attributes are copied from the base in every mode.
        val builder = if (base != null && mode != Mode.REGISTER) Consumer.Builder(base) else Consumer.Builder()
        val attributes = HashMap<String, String>(base?.attributes ?: emptyMap())
        if (emailEditor.visibility == View.VISIBLE) builder.setEmail(emailEditor.text.toString().trim())
        if (usernameEditor.visibility == View.VISIBLE) builder.setUserName(usernameEditor.text.toString().trim())
        if (phoneEditor.visibility == View.VISIBLE) builder.setPhoneNumber(phoneEditor.text.toString().trim())
        // Outside REGISTER the field holds PASSWORD_PLACEHOLDER, so it is sent only once
        // passwordToggleVisible has been set.
        if (passwordEditor.visibility == View.VISIBLE && passwordToggleVisible) {
            builder.setPassword(passwordEditor.text.toString())
        }
        // Day and month are always written together, even when they are empty.
        if (birthDayView.isShown) {
            attributes[FIELD_DATE_OF_BIRTH] = birthDayView.text.toString()
            attributes[FIELD_MONTH_OF_BIRTH] = birthMonthView.text.toString()
        }
        // The site attributes change only if a site was picked on this screen.
        selectedSite?.let { (key, name) ->
            attributes["site"] = key
            attributes["siteName"] = name
        }
        // Stored as "true" or "false", the form that restoreMonthOfBirth reads back.
        if (termsCheckBox.isShown) attributes[FIELD_TERMS] = termsCheckBox.isChecked.toString()
        for ((name, field) in selectFields) attributes[name] = field.text.toString()
        for (i in 0 until fieldContainer.childCount) {
            val child = fieldContainer.getChildAt(i)
            // Children without a String tag are skipped. The tag is used as the attribute name.
            val name = child.tag as? String ?: continue
            if (child is OptinField) attributes[name] = child.getValue()
            else if (child is AdditionalTextField) attributes[name] = child.getText()
        }
        builder.setAttributes(attributes)
        return builder.build()
    }

    /**
     * Sends the form: the server saves the logged-in consumer, or with nobody logged in creates the
     * account and logs it in.
     */
    fun submitRegistration() {
        // Nothing is sent while any check fails. The progress indicator stays up until onUpdated
        // hides it.
        if (!validate()) return
        val consumer = buildConsumer()
        showProgress(null)
        // The reply arrives in handleMessage and is cast to UpdateConsumerMessage.
        podifiSdk.updateConsumer(object : FragmentMessageListener(this) {
            override fun handleMessage(message: Any?) {
                onUpdated(message as UpdateConsumerMessage)
            }
        }, consumer)
    }

    private fun onUpdated(message: UpdateConsumerMessage) {
        hideProgress()
        // Any type other than SUCCESS ends with a toast, and the form stays as it is.
        if (message.type != UpdateConsumerMessage.Type.SUCCESS) {
            showFailure(message.errorMessage, message.type == UpdateConsumerMessage.Type.FAILED_NO_CONNECTION)
            return
        }
        // The returned consumer becomes currentConsumer. Saved form state is dropped, so the next
        // opening starts from that consumer.
        currentConsumer = message.consumer
        clearPresaved()
        shouldRestoreState = false
        val app = whiteLabelApplication
        val listener = screenCallbacks as RegisterListener
        // A new account clears the session, runs the foreground routine and sets the login status
        // before notifying the listener. No success toast is shown.
        if (mode == Mode.REGISTER) {
            app.appCache.clearSession()
            app.onApplicationForeground()
            app.userPrefs.setLoginStatus(4)
            listener.onRegisterComplete()
            return
        }
        Toast.makeText(requireContext(), getLocalizedString(R.string.EE_UPDATED_USER_SUCCESS_MESSAGE), Toast.LENGTH_LONG).show()
        // Data collection continues to the config's hero key. The social modes clear both
        // registration markers before notifying.
        when (mode) {
            Mode.DATA_COLLECTION -> listener.onRegisterUpdateContinueWithHero(dataCollection?.heroKey, dataCollection?.displayAttributes)
            Mode.UPDATE_REQUIRED -> listener.onRequiredAccountUpdateComplete()
            Mode.FACEBOOK, Mode.GOOGLE -> {
                app.userPrefs.clearFacebookRegistration()
                app.userPrefs.clearGoogleRegistration()
                listener.onRegisterFacebookLoginComplete()
            }
            else -> listener.onRegisterUpdateComplete()
        }
        finishAfterUpdate = false
    }

    private fun showFailure(serverText: String?, noConnection: Boolean) {
        val text = when {
            // The server's text wins whenever it is not blank.
            !serverText.isNullOrBlank() -> serverText
            noConnection -> getLocalizedString(R.string.EE_LOGIN_REGISTER_FAILED_NO_CONNECTION)
            else -> getLocalizedString(R.string.EE_LOGIN_REGISTER_FAILED)
        }
        Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
    }

    /** Asks to delete the account; on confirmation the server deletes it. */
    fun deleteAccount() {
        (screenCallbacks as RegisterListener).onRegisterDeleteAccountClicked(object : ConfirmationListener {
            // Runs only after the navigator confirms; cancelling does nothing. The server's reply
            // goes to DeleteConsumerCallback.
            override fun onConfirm() {
                showProgress(null)
                podifiSdk.deleteConsumer(DeleteConsumerCallback(this@RegisterFragment, this@RegisterFragment))
            }

            override fun onCancel() {}
        })
    }

    companion object {
        const val ARG_MODE = "app.screens.RegisterFragment.mode"
        const val ARG_MANDATORY = "app.screens.RegisterFragment.mandatory"
        const val EDIT_MODE_KEY = "app.screens.RegisterFragment.editMode"
        const val ARG_DISPLAY_ATTRIBUTES = "app.screens.RegisterFragment.displayAttributes"
        const val ARG_MENU_KEY = "app.screens.RegisterFragment.menuKey"
        const val ARG_DATA_COLLECTION = "app.screens.RegisterFragment.dataCollection"
        const val ARG_CONTINUATION_URI = "app.screens.RegisterFragment.continuationUri"

        const val KEY_REGISTRATION_FIELDS = "registrationFields"
        const val KEY_REQUIRED_ATTRIBUTES = "requiredAttributes"
        const val KEY_OPTINS = "optins"
        const val KEY_ADDITIONAL_TEXTS = "additionalTexts"
        const val KEY_SELECT_LISTS = "selectLists"

        const val FIELD_EMAIL = "email"
        const val FIELD_USERNAME = "username"
        const val FIELD_PASSWORD = "password"
        const val FIELD_PHONE = "phone"
        const val FIELD_DATE_OF_BIRTH = "dateOfBirth"
        const val FIELD_MONTH_OF_BIRTH = "monthOfBirth"
        const val FIELD_SITE = "site"
        const val FIELD_TERMS = "terms"
        /**
         * Shown in the password field outside REGISTER, in place of the real password.
         */
        private const val PASSWORD_PLACEHOLDER = "********"

        /** The consumer the form edits (the logged-in one, or the social sign-in's). */
        @JvmField var currentConsumer: Consumer? = null
        /** The form's state kept while the screen is away; shown instead of currentConsumer. */
        @JvmField var pendingConsumer: Consumer? = null
        /**
         * When true, onPause saves the form into pendingConsumer. onUpdated sets it back to false.
         */
        @JvmField var shouldRestoreState = false
        @JvmField var editMode = false
        @JvmField var registerMode: Mode? = null
        @JvmField var facebookLoginFlow = false
        @JvmStatic var isOpen = false

        /**
         * Null attributes or a null config are stored as given. onCreate then falls back to the
         * standard attributes and to no data collection.
         */
        @JvmStatic
        fun newInstance(modal: Boolean, displayAttributes: DisplayAttributes?, config: DataCollectionConfig?, menuKey: String?): RegisterFragment {
            return RegisterFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DISPLAY_ATTRIBUTES, displayAttributes)
                    putParcelable(ARG_DATA_COLLECTION, config)
                    putString(ARG_MENU_KEY, menuKey)
                    putBoolean("modal", modal)
                }
            }
        }

        /** The account form: editing the logged-in account, or creating a new one. */
        @JvmStatic
        fun forAccount(edit: Boolean, displayAttributes: DisplayAttributes, menuKey: String?): RegisterFragment {
            // Sets the mode explicitly, so onCreate skips its inference.
            return newInstance(false, displayAttributes, null, menuKey).apply {
                arguments!!.putBoolean(EDIT_MODE_KEY, edit)
                arguments!!.putSerializable(ARG_MODE, if (edit) Mode.EDIT else Mode.REGISTER)
            }
        }

        /** Completing the profile of a consumer who signed in with Facebook. */
        @JvmStatic
        fun forFacebook(consumer: Consumer?, mandatory: Boolean, continuationUri: String?): RegisterFragment {
            // Sets the shared currentConsumer when the fragment is created. onCreate keeps it
            // because the mode is FACEBOOK.
            currentConsumer = consumer
            return newInstance(false, DisplayAttributes.standard(), null, null).apply {
                arguments!!.putSerializable(ARG_MODE, Mode.FACEBOOK)
                arguments!!.putSerializable(ARG_MANDATORY, mandatory)
                arguments!!.putString(ARG_CONTINUATION_URI, continuationUri)
            }
        }

        /** Completing the profile of a consumer who signed in with Google. */
        @JvmStatic
        fun forGoogle(consumer: Consumer?, mandatory: Boolean): RegisterFragment {
            currentConsumer = consumer
            return newInstance(false, DisplayAttributes.standard(), null, null).apply {
                arguments!!.putSerializable(ARG_MODE, Mode.GOOGLE)
                arguments!!.putSerializable(ARG_MANDATORY, mandatory)
            }
        }

        /** True when the consumer lacks an attribute the server requires. */
        @JvmStatic
        fun needsContinuation(consumer: Consumer?, settings: BaseSettingsStore?): Boolean =
            consumer != null && !isRegistrationComplete(consumer, settings)

        /** True when the consumer has every attribute the server setting "requiredAttributes" names. */
        @JvmStatic
        fun isRegistrationComplete(consumer: Consumer?, settings: BaseSettingsStore?): Boolean {
            // A null consumer counts as incomplete. With no required names, any consumer is
            // complete, because all() over an empty list is true.
            if (consumer == null) return false
            val required = splitNames(settings?.preferences?.getString(KEY_REQUIRED_ATTRIBUTES))
            // Example: "phone,dateOfBirth" needs both phoneNumber and the dateOfBirth attribute to
            // be non-empty.
            return required.all { !getNullableAttribute(consumer, it).isNullOrEmpty() }
        }

        /** A consumer's value for a form field or attribute, or null when it has none. */
        @JvmStatic
        fun getNullableAttribute(consumer: Consumer?, name: String?): String? {
            if (consumer == null || name == null) return null
            // email, username and phone map to the consumer's own properties. Every other name,
            // including password, is looked up in attributes.
            return when (name) {
                FIELD_EMAIL -> consumer.email
                FIELD_USERNAME -> consumer.userName
                FIELD_PHONE -> consumer.phoneNumber
                else -> consumer.attributes[name]
            }
        }

        /** Like [getNullableAttribute], with "" for a missing value. */
        @JvmStatic
        fun getAttribute(consumer: Consumer?, name: String?): String = getNullableAttribute(consumer, name) ?: ""

        @JvmStatic
        fun clearPresaved() {
            pendingConsumer = null
        }

        /** Ends the Facebook session of a failed or refused Facebook sign-in. */
        @JvmStatic
        fun logOutFacebook(fragment: RegisterFragment) {
            // Clears the Facebook preferences, the token and the shared flow flag, then shows the
            // social buttons again according to the configuration.
            val prefs = fragment.whiteLabelApplication.userPrefs
            prefs.clearFacebookRegistration()
            prefs.setFacebookUser(false)
            prefs.clearFacebookSession()
            fragment.facebookToken = null
            facebookLoginFlow = false
            fragment.showSocialSignIn()
        }

        /** Clears a mandatory field's error mark as soon as the user goes back to it. */
        @JvmStatic
        fun clearErrorOnFocus(editText: EditText) {
            // Replaces any focus listener the field already had.
            editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) editText.error = null
            }
        }

        /**
         * Example: " a, ,b " gives [a, b], and null gives an empty list.
         */
        private fun splitNames(text: String?): List<String> =
            text?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

        private fun objects(json: String?): List<JSONObject> {
            // Blank or malformed JSON gives an empty list, and elements that are not objects are
            // dropped.
            if (json.isNullOrBlank()) return emptyList()
            return try {
                val array = JSONArray(json)
                (0 until array.length()).mapNotNull { array.optJSONObject(it) }
            } catch (e: JSONException) {
                emptyList()
            }
        }

        /**
         * A missing key or a JSON null gives null, not the text "null".
         */
        private fun JSONObject.text(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null

        /** The server's opt-ins: [{name, label, type, mandatory, text}]. */
        fun parseOptins(json: String?): List<Optin> = objects(json).map {
            // Every element needs a "name". getString throws for an element without one, and that
            // throw happens outside the try in objects.
            Optin(it.getString("name"), it.text("label"), it.text("type"), it.optBoolean("mandatory"), it.text("text"))
        }

        /** The server's additional text fields: [{name, label, mandatory, text}]. */
        fun parseAdditionalTexts(json: String?): List<AdditionalText> = objects(json).map {
            AdditionalText(it.getString("name"), it.text("label"), it.optBoolean("mandatory"), it.text("text"))
        }

        /** The server's select lists: [{name, label, multiple, values: [..]}]. */
        fun parseSelectLists(json: String?): List<SelectList> = objects(json).map {
            // A missing "values" array gives an empty list of values.
            val values = it.optJSONArray("values")
            SelectList(
                it.getString("name"), it.text("label"), it.optBoolean("multiple"),
                (0 until (values?.length() ?: 0)).map { i -> values!!.getString(i) }
            )
        }
    }
}
