/*
 * Builds the welcome screen: an optional app-switch button, create-account and login buttons, an
 * agreement line with tappable terms and privacy links, and a paged hero-image carousel.
 * onViewCreated calls populateView, which reads the cached configuration and creates the pager
 * adapter and AutoScroller. onResume then resumes the carousel, refreshes images through
 * reloadWelcomeImages and registers configListener; onPause unregisters it. While registered,
 * configListener refreshes images and the view when welcome images change, and detaches and
 * reattaches the fragment when the configuration changes so the view is rebuilt.
 */
package app.screens

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import com.fasterxml.jackson.core.type.TypeReference
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.AppCache
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.model.AppSwitch
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ThemedButton
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ThemedTextView
import com.vallera.podifi.android.client.whitelabel.lib.utils.AutoScroller
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImagePagerAdapter
import com.vallera.podifi.android.client.whitelabel.lib.utils.JsonUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.sdk.model.Consumer
import com.vallera.podifi.android.sdk.model.HeroImage
import timber.log.Timber
import listeners.ClickCallbackListener
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Collections

class WelcomeFragment : BaseFragment() {

    /**
     * Filled from the application in populateView when a configuration exists. Null means no one
     * is signed in, which controls the login button and the agreement text.
     */
    var consumer: Consumer? = null
    /**
     * Null until populateView runs with a host activity. Until then reloadWelcomeImages leaves the
     * pager alone.
     */
    var imageAdapter: ImagePagerAdapter? = null
    lateinit var carousel: AutoScroller

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the values newInstance stored under the same keys. Bundle getters return null for
        // absent keys.
        BundleUtils.orEmpty(arguments).also {
            openingAttributes = it.getParcelable(ARG_DISPLAY_ATTRIBUTES)
            menuItemKey = it.getString(ARG_MENU_IMAGE_KEY)
        }

        var keyHash = ""

        try {
            val packageInfo = whiteLabelApplication.packageManager.getPackageInfo(whiteLabelApplication.packageName, PackageManager.GET_SIGNATURES)
            // Each signature is hashed with SHA and Base64-encoded into keyHash, overwriting the
            // previous value, so only the last signature's hash is logged. A failure is logged and
            // the debug line still runs.
            for (signature in packageInfo.signatures) {
                val digest = MessageDigest.getInstance("SHA")
                digest.update(signature.toByteArray())
                keyHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT)
            }
        } catch (e: Exception) {
            Timber.e(e, "Could not get facebook hash")
        }

        Timber.d("Key hash: $keyHash for package name:${whiteLabelApplication.packageName}")
    }

    override fun onPause() {
        super.onPause()

        // carousel is lateinit and is only assigned in populateView once a host activity exists
        // and the pager setup completes; without it there is nothing to pause or resume.
        if (this::carousel.isInitialized) carousel.pause()

        Timber.i("onPause()")

        // Pairs with addListener in onResume, so configListener reacts only while the fragment is
        // resumed.
        whiteLabelApplication.appCache.removeListener(configListener)
    }

    override fun onResume() {
        super.onResume()

        Timber.i("OnResume()")

        if (this::carousel.isInitialized) carousel.resume()

        if (whiteLabelApplication.isLoginOnStartup()) {
            (hostActivity as WhiteLabelMainActivity).logBackStack()
        }

        Timber.i("Reloading welcome images now")

        // By this point view creation has already run populateView. The adapter's URL list is
        // replaced here in ascending sequence order.
        reloadWelcomeImages()

        whiteLabelApplication.appCache.addListener(configListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateView(view)
    }

    override fun hasToggleToolbar(): Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_welcome, container, false)
    override val title: String = ""

    /**
     * Called from onViewCreated and again from configListener, where getView can be null; a null
     * view returns at once. The configuration block runs only when the cache has a configuration,
     * and the pager block runs either way.
     */
    fun populateView(view: View?) {
        if (view == null) return

        if (whiteLabelApplication.appCache.hasConfiguration()) {
            consumer = whiteLabelApplication.getConsumer()

            val appsJsonString: String? = whiteLabelApplication.appCache.configuration.preferences.getString("appSwitch", null)
            val appSwitches = ArrayList<AppSwitch>()

            if (!appsJsonString.isNullOrEmpty()) {
                try {
                    // A parse failure is logged and leaves the list empty, which hides the
                    // app-switch area below.
                    appSwitches.addAll(JsonUtils.mapper.readValue(appsJsonString, object : TypeReference<List<AppSwitch>>() {}))
                } catch (e: Exception) {
                    Timber.e(e, "App Switch Failed to convert app switches")
                }
            }

            // Walks backward so that removeAt never shifts entries still to be visited. With three
            // entries, i takes 2, 1 and 0, and removing index 2 leaves indices 0 and 1 unchanged.
            var i = appSwitches.size
            while (--i >= 0) {
                if (StringUtils.isBlank(appSwitches[i].channelKey)) {
                    appSwitches.removeAt(i)
                }
            }

            // Only the first remaining entry becomes the button, and only when no one is signed
            // in; otherwise the container is hidden.
            if (appSwitches.isNotEmpty() && whiteLabelApplication.getConsumer() == null) {
                view.findViewById<View>(R.id.appswitch_container).visibility = View.VISIBLE
                val switchInfo: AppSwitch = appSwitches[0]
                val button: ThemedButton = view.findViewById(R.id.appswitch_button)

                button.text = switchInfo.title
                button.setOnClickListener(AppSwitchClickListener(this, switchInfo))
            } else {
                view.findViewById<View>(R.id.appswitch_container).visibility = View.GONE
            }

            // Create Account Button
            val createAccountButton = view.findViewById<Button>(R.id.fragment_welcome_create_account_button)!!
            createAccountButton.text = getLocalizedString(R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE)
            createAccountButton.setOnClickListener(ClickActionListener(this, 4))

            // Shown whether or not a consumer is signed in, unlike the login button and divider,
            // which appear only for a signed-out user.
            createAccountButton.visibility = View.VISIBLE

            //Login Button
            val loginButton = view.findViewById<Button>(R.id.fragment_welcome_login_button)
            val loginRegisterDivider: View = view.findViewById(R.id.fragment_welcome_login_register_divider)

            if (consumer == null) {
                loginButton.text = getLocalizedString(R.string.EE_LOGIN_TITLE)
                loginButton.setOnClickListener(ClickCallbackListener(this, ClickCallbackListener.OPEN_LOGIN))

                loginButton.visibility = View.VISIBLE
                loginRegisterDivider.visibility = View.VISIBLE
            } else {
                loginButton.visibility = View.GONE
                loginRegisterDivider.visibility = View.GONE
            }

            //Terms and Privacy TextView
            val textView: ThemedTextView = view.findViewById(R.id.fragment_welcome_terms_privacy_textview)

            val whiteLabelApp = view.context.applicationContext as WhiteLabelApplication
            // The !! throws when the configuration has no theme. The button colour is used for the
            // whole agreement text and for the link spans.
            val theme: ThemeHolder = whiteLabelApp.appCache.configuration.themeHolder!!
            val linkColor = theme.getColour(ThemeHolder.ThemeColor.button)

            textView.setTextColor(linkColor)

            // A null URL becomes "" and counts as missing. The agreement line appears only if at
            // least one URL exists and no one is signed in.
            val termsObject = whiteLabelApplication.appCache.configuration.termsUrl() ?: ""
            val privacyObject = whiteLabelApplication.appCache.configuration.privacyPolicyUrl() ?: ""

            val hasTerms = termsObject != ""
            val hasPrivacy = privacyObject != ""

            if (hasTerms || hasPrivacy) {
                if (consumer == null) {
                    // not logged in

                    val termsConditionsTitle = getLocalizedString(R.string.EE_TS_AND_CS_TITLE)
                    val privacyTitle = getLocalizedString(R.string.EE_REGISTER_PRIVACY)

                    val connector = " ${getLocalizedString(R.string.EE_WELCOME_AGREE_TEXT_AND)} "

                    // base string
                    var gotoText = getLocalizedString(R.string.EE_WELCOME_AGREE_TEXT) + " "

                    // The lead-in comes first, then each present title, with the connector only
                    // between two titles. For example, "By continuing you agree to" plus "Terms",
                    // " and " and "Privacy" gives "By continuing you agree to Terms and Privacy".
                    if (hasTerms) {
                        gotoText += termsConditionsTitle
                        if (hasPrivacy) {
                            gotoText += connector
                        }
                    }
                    if (hasPrivacy) {
                        gotoText += privacyTitle
                    }

                    // Initialize a new spannable string instance
                    val agreeText = SpannableString(gotoText)
                    val termsClick = object : ClickableSpan() {
                        // The screen callbacks must implement WelcomeListener, or this cast throws on
                        // tap.
                        override fun onClick(view: View) {
                            (screenCallbacks as WelcomeListener).onWelcomeTermsAndConditionsClicked()
                        }
                    }

                    val privacyClick = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            (screenCallbacks as WelcomeListener).onWelcomePrivacyPolicyClicked()
                        }
                    }
                    // Vars for text with locations
                    val hintStartTC = gotoText.indexOf(termsConditionsTitle)
                    // Offsets come from indexOf on the built string; in the example, Terms spans
                    // 27 to 32 and Privacy spans 37 to 44. A missing title gives -1, which is
                    // never used because its setSpan calls sit behind hasTerms or hasPrivacy.
                    val hintEndTC = termsConditionsTitle.length + hintStartTC
                    val hintStartP = gotoText.indexOf(privacyTitle)
                    val hintEndP = privacyTitle.length + hintStartP
                    if (hasTerms) {
                        agreeText.setSpan(termsClick, hintStartTC, hintEndTC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        agreeText.setSpan(ForegroundColorSpan(linkColor), hintStartTC, hintEndTC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (hasPrivacy) {
                        agreeText.setSpan(privacyClick, hintStartP, hintEndP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        agreeText.setSpan(ForegroundColorSpan(linkColor), hintStartP, hintEndP, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    textView.text = agreeText
                    // LinkMovementMethod routes taps on the text to the ClickableSpans.
                    textView.movementMethod = LinkMovementMethod.getInstance();
                    textView.visibility = View.VISIBLE

                } else {
                    // consumer already logged in
                    textView.visibility = View.GONE
                }
            } else {
                // terms privacy not needed in welcome view
                textView.visibility = View.GONE
            }
        }

        try {
            // All pager setup is inside the try. A missing view, a failed cast or a null userAgent
            // at the !! below is logged as a warning instead of escaping.
            val pager = view.findViewById<View>(R.id.fragment_welcome_viewpager) as ViewPager2
            val indicatorTabLayout = view.findViewById<TabLayout>(R.id.fragment_welcome_viewpager_page_indicator)

            // ViewPager2 keeps up to five pages on each side of the current one alive.
            pager.offscreenPageLimit  = 5

            // Without a host activity no adapter or carousel is created, and onPause and onResume
            // then skip the carousel.
            if (hostActivity != null) {

                // get images
                val imageUrls = ArrayList<String>()
                for (heroImage in whiteLabelApplication.appCache.welcomeImages) {
                    imageUrls.add(heroImage.imageUrl)
                }
                imageAdapter = ImagePagerAdapter(this, imageUrls, whiteLabelApplication.userAgent!!)

                pager.adapter = imageAdapter
                // Indicator tabs are attached only for two or more images. The empty strategy sets
                // nothing on each tab.
                if (imageAdapter!!.itemCount > 1) {
                    TabLayoutMediator(indicatorTabLayout, pager, TabLayoutMediator.TabConfigurationStrategy {tab: TabLayout.Tab, position: Int ->  })
                        .attach()
                }

                // Every populateView call builds a new adapter and AutoScroller and replaces the
                // fields.
                carousel = AutoScroller(pager, imageAdapter!!, whiteLabelApplication.userPrefs)
            }

        } catch (e: Exception) {
            Timber.w(e, "Exception while setting up background ViewPager")
        }
    }

    fun reloadWelcomeImages() {
        // Does nothing when the application or its cache is null.
        whiteLabelApplication?.appCache?.let {

            val heroImages = it.welcomeImages

            // The list is sorted by ascending sequence before the URLs are taken, so the pages
            // follow that order.
            Timber.i("Number of welcome images: %s", heroImages.size)

            // sort by sequence
            Collections.sort(heroImages, compareBy<HeroImage> { image -> image.sequence })

            val imageUrls = ArrayList<String>()

            for (heroImage in heroImages) {
                imageUrls.add(heroImage.imageUrl)
            }

            // When no adapter has been built yet, the URLs are dropped.
            imageAdapter?.apply {
                Timber.i("Setting image urls to pager now")
                // Clear, refill and notify run under the adapter's monitor, so code that
                // synchronizes on the same adapter never sees a half-replaced list.
                synchronized(this) {
                    images.clear()
                    images.addAll(imageUrls)
                    notifyDataSetChanged()
                }
            }
        }
    }

    val configListener = object: AppCache.AppStateListener() {

        override fun onWelcomeImagesUpdated() {
            Timber.i("OnWelcomeImagesUpdated()")
            try {
                reloadWelcomeImages()
                // view is null after the view is destroyed, in which case populateView returns
                // early. Failures in either call are logged rather than thrown back to the cache.
                populateView(view)
            } catch (e: Exception) {
                Timber.e(e, "Failed to reload welcome images on welcome images update")
            }
        }

        override fun onConfigurationUpdated() {
            // The update is ignored unless the fragment is currently added to an activity.
            if (isAdded) {
                // Need to make sure ProgressBar is GONE
                hideProgress()

                try {
                    val fragmentManager = (hostActivity as WhiteLabelMainActivity).supportFragmentManager
                    // take this fragment off, then attach it again (op 7) in a second transaction
                    val removeTransaction = fragmentManager.beginTransaction()
                    // Detaching destroys the view and attaching recreates it, so onCreateView and
                    // onViewCreated run again and populateView reads the new configuration.
                    removeTransaction.detach(this@WelcomeFragment)
                    removeTransaction.commit()
                    val attachTransaction = fragmentManager.beginTransaction()
                    attachTransaction.attach(this@WelcomeFragment)
                    attachTransaction.commit()

                } catch (e: Exception) {
                    Timber.e(e, "failed to init view on app config change")
                }
            }
        }
    }

    /** A site picked in a site list shown on this screen: beacon scanning starts for it. */
    fun startSpecificScanner(siteUuid: String?) {
        // siteUuid is only checked for null; its value is not passed on. Nothing happens when
        // beaconService is null.
        if (siteUuid != null) {
            whiteLabelApplication.beaconService?.setScanningEnabled(true)
        }
    }

    interface WelcomeListener {
        fun onWelcomeLoginClicked()
        fun onWelcomeRegisterClicked(view: View)
        fun onWelcomeTermsAndConditionsClicked()
        fun onWelcomePrivacyPolicyClicked()
    }

    companion object {
        /**
         * The keys are prefixed with the class name to keep them apart from other entries in the
         * same arguments Bundle.
         */
        val ARG_DISPLAY_ATTRIBUTES = WelcomeFragment::class.java.name + ".key.displayAttributes"
        val ARG_MENU_IMAGE_KEY = WelcomeFragment::class.java.name + ".key.menuImageKey"

        /**
         * Both values may be null; onCreate reads them back with the same keys.
         */
        fun newInstance(displayAttributes: DisplayAttributes?, menuImageKey: String?): WelcomeFragment {
            return WelcomeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DISPLAY_ATTRIBUTES, displayAttributes)
                    putString(ARG_MENU_IMAGE_KEY, menuImageKey)
                }
            }
        }
    }
}
