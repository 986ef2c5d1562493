/*
 * Turns navigation requests from screens, the bottom menu, screen-resource forwarding and sign-in
 * flows into fragment transactions on one FragmentManager, external intents, or dialogs through
 * the AlertManager. Every fragment switched to is tagged and pushed on the back stack under its
 * class simple name, which lets switchToFragment resume an existing screen and lets
 * popStackToFragment and removeAddedFragments find entries by class. Two containers are used: the
 * main container, whose fragment is currentFragment, and an added container for screens shown over
 * it. setScreenResourceForwardingHandler must run before any path that forwards a hero or
 * resource, because the forwarder is lateinit. Sign-in state is read afresh from the application's
 * consumer at each decision.
 */
package app.navigation

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MembershipCardActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertDialogTask
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertManager
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker
import com.vallera.podifi.android.client.whitelabel.lib.utils.ApiCallback
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.CardArguments
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.CustomTabLauncher
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.PlatformUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ScreenResourceForwarder
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import com.vallera.podifi.android.sdk.message.LogoutConsumerMessage
import com.vallera.podifi.android.sdk.message.MessageListener
import com.vallera.podifi.android.sdk.message.RedemptionResultMessage
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage
import com.vallera.podifi.android.sdk.model.Consumer
import com.vallera.podifi.android.sdk.model.ConsumerVerification
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.HeroImageDisplayMode
import com.vallera.podifi.android.sdk.model.HeroImageScreen
import com.vallera.podifi.android.sdk.model.Invite
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.Redemption
import com.vallera.podifi.android.sdk.model.RewardTier
import com.vallera.podifi.android.sdk.model.Site
import com.vallera.podifi.android.sdk.model.Tag
import com.vallera.podifi.android.client.whitelabel.lib.azure.LoginRequestFactory
import lists.DefaultLists
import model.ScreenResource
import app.screens.BarcodeScannerFragment
import customtabs.CustomTabColors
import app.screens.BaseFragment
import app.screens.BrowseFragment
import app.screens.DataCollectionConfig
import app.screens.DetailFragment
import app.screens.EmptyWalletFragment
import app.screens.FeedFragment
import app.screens.ForgotPasswordFragment
import app.screens.HeroImagesFragment
import app.screens.InviteFragment
import app.screens.ListDialogFragment
import app.screens.LoginFragment
import app.screens.LoyaltyDetailFragment
import app.screens.OfferDetailFragment
import app.screens.OfferIssueFragment
import app.screens.PointsDetailFragment
import app.screens.PromoCodeFragment
import app.screens.RegisterFragment
import app.screens.SetPasswordFragment
import app.screens.SiteDetailFragment
import app.screens.SiteLocatorFragment
import app.screens.WalletListFragment
import app.screens.WebViewInfoFragment
import app.screens.WelcomeFragment
import selection.DialogType
import analytics.AnalyticsProviderImpl
import app.ui.dialog.SelectOption
import app.ui.dialog.ListItems
import app.ui.content.ResourceDialog
import timber.log.Timber
import customtabs.CustomTabsIntentFactory
import lists.WalletItems
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Serves both NavigatorCallbacks and the trail map view's Navigator, so map site clicks and screen
 * callbacks share the same fragment switching helpers.
 */
class WhiteLabelNavigator(private val manager: FragmentManager, private val application: WhiteLabelApplication, private val activity: WhiteLabelMainActivity, private val dialogManager: AlertManager) : NavigatorCallbacks, LoyaltyTrailMapView.Navigator {
    /**
     * Set through setScreenResourceForwardingHandler; being lateinit, a read before that call
     * throws UninitializedPropertyAccessException, and switchToHome, onBarcodeScanResult,
     * onRegisterUpdateContinueWithHero and onHandleHeroClicked all read it.
     */
    private lateinit var screenResourceForwardingHandler: ScreenResourceForwarder

    /**
     * Completion callback for verifyConsumer in onScreenResourceForwardingToUserVerification;
     * runOnUiThread runs the block at once on the main thread and posts it otherwise, so hiding
     * progress and the toast work from any calling thread.
     */
    private val mVerifyUserCompletionListener = MessageListener<VerifyConsumerMessage> { response ->
        activity.runOnUiThread {
            hideProgress()
            showVerifyResultToast(response, activity)
        }
    }

    @JvmField
    val mVerifyUserListener = MessageListener<VerifyConsumerMessage> { response -> onVerifyUserMessage(response) }

    /**
     * Success shows the sent message; a failure shows the server's error text when there is one
     * and the generic sending-failed string otherwise. Example: a failure whose errorMessage is
     * null shows EE_SENDING_FAILED.
     */
    private fun showVerifyResultToast(message: VerifyConsumerMessage, activity: WhiteLabelMainActivity) {
        if (message.type == VerifyConsumerMessage.Type.SUCCESS) {
            AlertUtils.showToast(StringUtils.getString(activity, R.string.EE_MESSAGE_SENT), activity)
        } else {
            val errorMessage = message.errorMessage
            if (errorMessage != null) {
                AlertUtils.showToast(errorMessage, activity)
            } else {
                AlertUtils.showToast(StringUtils.getString(activity, R.string.EE_SENDING_FAILED), activity)
            }
        }
    }

    /**
     * Same result handling as the completion listener, but reaching the activity through
     * getActivity(); the companion's handleVerifyMessage also ends here.
     */
    private fun onVerifyUserMessage(message: VerifyConsumerMessage) {
        val activity: Activity? = getActivity()
        activity?.runOnUiThread {
            hideProgress()
            showVerifyResultToast(message, getActivity())
        }
    }

    /**
     * Wrapped in UiHelper.runOnMainThread because the bottom menu's views may only be changed on
     * the main thread, and showHome can reach this after blocking on a latch. With rollup the
     * stack is popped to the home entry first; a given hero is then forwarded with its own display
     * attributes, and with no hero the feed or tile screen is shown.
     */
    private fun switchToHome(item: HeroImage?, rollup: Boolean) {
        UiHelper.runOnMainThread(Runnable {
            Timber.d("Showing home now!")
            updateMenuForHome()
            if (rollup) {
                popStackToHome()
            }
            if (item != null) {
                activity.restoreMainLayout()
                screenResourceForwardingHandler.forward(item, DisplayAttributes.fromHeroImage(item))
            } else {
                switchToTiles()
            }
        })
    }

    private fun updateMenuForHome() {
        activity.bottomMenuOrDefault.selectScreen(HeroImageScreen.HOME)
    }

    /**
     * customPrompt becomes showWelcome's rollup flag; a null value throws at the !!.
     */
    private fun switchCheckLoginReplace(customPrompt: Boolean?) {
        showWelcome(customPrompt!!)
    }

    override fun onScreenResourceForwardingToWelcome(customPrompt: Boolean?) {
        switchCheckLoginReplace(customPrompt)
    }

    /**
     * Tries the store app's market scheme first; when no activity handles it, the
     * ActivityNotFoundException leads to the store's web page for the same package name instead.
     */
    private fun switchToAppStore(context: Context) {
        val packageName = PlatformUtils.appContext(context).packageName
        try {
            val appStoreIntent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName"))
            context.startActivity(appStoreIntent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    /**
     * The login-required title resource is used as the dialog's message through the messageId
     * overload.
     */
    override fun showNotLoggedInDialog() {
        showNotLoggedInDialog(R.string.EE_LOGIN_REQUIRED_TITLE)
    }

    /**
     * An IllegalStateException, which popBackStackImmediate throws for example once the activity
     * state has been saved, is logged and the pop skipped instead of reaching the caller.
     */
    private fun popBackStackImmediate() {
        try {
            manager.popBackStackImmediate()
        } catch (ex: IllegalStateException) {
            Timber.w(ex, "Could not pop stack immediate")
        }

    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once; failures are
     * logged the same way as in popBackStackImmediate.
     */
    private fun clearStack() {
        try {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (ex: IllegalStateException) {
            Timber.w(ex, "Could not pop stack immediate")
        }

    }

    /**
     * Unlike the immediate variants this only queues the pop, so the entry is still on the stack
     * when the caller's next line runs.
     */
    private fun popBackStack() {
        manager.popBackStack()
    }

    private fun updateMenuForWallet() {
        activity.bottomMenuOrDefault.selectScreen(HeroImageScreen.WALLET)
    }

    /**
     * Login mode 2 with a configured identity helper and no consumer starts the identity-service
     * login instead of showing any screen. Otherwise the account tab is selected and the account
     * hero's display attributes, or the standard ones when no account hero exists, decide
     * placement: a signed-in user gets the account form and a signed-out one the welcome screen,
     * added over the current screen when the attributes are overlay.
     */
    override fun showWelcome(rollup: Boolean) {
        val mustAuthenticate = application.getAppSettings().loginMode() == 2
        // configured can only be true when mustAuthenticate is, so the test on the next line
        // reduces to mode 2, a configured helper and no consumer.
        val configured = mustAuthenticate && activity.azureHelper.isConfigured()
        val notLoggedIn = application.getConsumer() == null
        if (mustAuthenticate && configured && notLoggedIn) {
            activity.azureHelper.startLogin(LoginRequestFactory.create(application, this))
        } else {
            updateMenuForAccount()
            val menuItem = HeroImageUtils.findForScreen(application.appCache, HeroImageScreen.ACCOUNT, null)
            val displayAttributes: DisplayAttributes
            if (menuItem != null) {
                displayAttributes = DisplayAttributes.fromHeroImage(menuItem)
            } else {
                displayAttributes = DisplayAttributes.standard()
            }
            if (application.getConsumer() != null) {
                switchToFragment(RegisterFragment.forAccount(true, displayAttributes, HeroImageUtils.menuKey(HeroImageScreen.ACCOUNT, application)),
                        displayAttributes.isOverlay)
            } else {
                switchToFragment(WelcomeFragment.newInstance(displayAttributes, HeroImageUtils.menuKey(HeroImageScreen.ACCOUNT, application)),
                        displayAttributes.isOverlay)
            }
        }
    }

    /**
     * Repeats the identity-login check so a signed-out user in login mode 2 goes straight to the
     * identity login; in every other case showWelcome runs with rollup true.
     */
    fun switchToAccount() {
        val mustAuthenticate = application.getAppSettings().loginMode() == 2 && activity.azureHelper.isConfigured()
        val notLoggedIn = application.getConsumer() == null
        if (mustAuthenticate && notLoggedIn) {
            activity.azureHelper.startLogin(LoginRequestFactory.create(application, this))
        } else {
            showWelcome(true)
        }
    }

    private fun updateMenuForAccount() {
        activity.bottomMenuOrDefault.selectScreen(HeroImageScreen.ACCOUNT)
    }

    /**
     * Showing is posted to the main thread because showFavoriteSiteList shows the dialog with
     * showNow, which commits synchronously.
     */
    override fun showChooseFavoriteSiteDialog(context: Context, favoriteSites: List<Site>) {
        val runnable = Runnable { showFavoriteSiteList(favoriteSites) }
        UiHelper.runOnMainThread(runnable)
    }

    /**
     * Removes overlays: only when both the added container and the main container hold an added
     * fragment is the stack popped back to the main fragment's entry, non-inclusively. Example:
     * stack HeroImagesFragment, WalletListFragment, LoginFragment with the wallet in the main
     * container and the login screen added over it pops only the LoginFragment entry. The pop is
     * queued, not immediate.
     */
    fun removeAddedFragments() {
        val addedFragment = manager.findFragmentById(R.id.added_fragment_container)
        val backgroundFragment = manager.findFragmentById(R.id.fragment_container)
        if (addedFragment != null && addedFragment.isAdded && backgroundFragment != null
                && backgroundFragment.isAdded) {
            val tag = getBackStackTag(backgroundFragment)
            manager.popBackStack(tag, 0)
        }
    }

    /**
     * Keeps any arguments already on the new fragment through BundleUtils.orEmpty, adds the
     * display attributes, then adds the screen over the current one or replaces the main content
     * according to isOverlay.
     */
    fun switchToEmptyWallet(displayAttributes: DisplayAttributes) {
        val emptyWalletFragment = EmptyWalletFragment()
        val emptyArgs = BundleUtils.orEmpty(emptyWalletFragment.arguments)
        emptyArgs.putParcelable(EmptyWalletFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
        emptyWalletFragment.arguments = emptyArgs
        switchToFragment(emptyWalletFragment, displayAttributes.isOverlay)
    }

    /**
     * Does nothing for a signed-out user. Without a membership card only a toast is shown, and
     * only while the activity's content view exists; with one, the opened flag is saved with
     * apply() before the card activity is started.
     */
    override fun showMembershipCard() {
        if (application.getConsumer() == null) {
            return
        }

        val hasCardNumber = application.appCache.configuration.hasMembershipCard()

        if (!hasCardNumber) {
            if (activity.findViewById<View>(android.R.id.content) != null) {
                AlertUtils.showToastResource(R.string.EE_SETTINGS_MEMBERSHIP_NUMBER_NOT_AVAILABLE, activity.applicationContext)
            }
        } else {
            application.userPrefs.preferences.edit().putBoolean(AppPreferences.KEY_MEMBERSHIP_CARD_OPENED, true).apply()
            val intent = Intent(activity, MembershipCardActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Only the favorite-site label yields a listener, a new FavoriteSiteDialogListener on each
     * call, so no selected site carries over between calls; any other name gives null.
     */
    override fun dialogListenerFor(name: String): ListDialogFragment.Listener? {
        if (DIALOG_LABEL_CHOOSE_FAVORITE_SITE == name) {
            return FavoriteSiteDialogListener()
        }
        return null
    }

    override fun onSiteDetailNavigateToSiteClicked(site: Site?) {
        showNavigateToSite(site)
    }

    /**
     * Only the fragment in the main container is asked; a screen in the added container shows no
     * progress, and a fragment that is not a BaseFragment gets nothing.
     */
    override fun showProgress(message: String) {
        val fragment = currentFragment
        fragment?.showProgress(message)
    }

    /**
     * After progress is hidden on a LoginFragment its login button is enabled again, so the user
     * can retry.
     */
    override fun hideProgress() {
        val fragment = currentFragment
        if (fragment != null) {
            fragment.hideProgress()
            if (fragment is LoginFragment) {
                fragment.loginButton.isEnabled = true
            }
        }
    }

    /**
     * Always builds a new search screen: replace is true and resumeIfExists false, so an existing
     * SearchBrowseFragment on the stack is not reused, and transitions run.
     */
    override fun executeSearch(searchText: String?) {
        val fragment = app.screens.SearchBrowseFragment()
        val args = Bundle()
        args.putString("searchText", searchText)
        fragment.arguments = args
        switchToFragment(fragment, true, false)
    }

    /**
     * The code is redeemed through the SDK. On success with a result, each wallet card is added to
     * the app cache before the result's action, if any, is forwarded as a screen resource, with a
     * null resource passed as an empty string. Any other outcome, including success without a
     * result, shows the general failure toast.
     */
    override fun onBarcodeScanResult(code: String?) {
        val redemption = Redemption(code)
        application.sdk.redeem(object : ApiCallback<RedemptionResultMessage> {
            override fun onResult(message: RedemptionResultMessage) {
                val redemptionResult = message.redemptionResult
                if (message.type == RedemptionResultMessage.Type.SUCCESS && redemptionResult != null) {
                    for (card in WalletItems.toDisplayableCards(redemptionResult.wallet)) {
                        application.appCache.addWalletItem(card)
                    }
                    val action = redemptionResult.action
                    if (action != null) {
                        val resource = action.resource
                        screenResourceForwardingHandler.forwardResource(ScreenResource.copyOf(
                                ScreenResource(action.screen, null, null, null, resource ?: "", action.message, null, false, 0, 7680),
                                null, null, true, 7167))
                    }
                } else {
                    AlertUtils.showFailureToast(R.string.EE_GENERAL_FAILURE_MESSAGE, message, application)
                }
            }
        }, redemption)
    }

    /** After a logout: the stack is cleared and the signed-out start screen shows. */
    override fun reset() {
        // Shares the SDK logout branching, so a reset clears the stack and shows welcome under
        // login on startup and otherwise shows home.
        onWhiteLabelMainActivitySdkLogout()
    }

    /** The account form in the given mode; an update that is required is asked for first. */
    fun showRegister(mode: RegisterFragment.Mode) {
        // UPDATE_REQUIRED never opens the form directly; the mandatory dialog opens it from its
        // button. Other modes add the account form over the current screen, signed in or not
        // according to the current consumer.
        if (mode == RegisterFragment.Mode.UPDATE_REQUIRED) {
            showAccountUpdateRequiredDialog()
        } else {
            switchToFragment(RegisterFragment.forAccount(application.getConsumer() != null, DisplayAttributes.standard(), ""), true)
        }
    }

    /**
     * Mode and mandatory flag are written into the fragment's arguments, creating the bundle if
     * newInstance left none; each expression re-reads arguments, so the second put lands in the
     * bundle the first one may have created.
     */
    override fun showAccountUpdateRequiredDialog() {
        val registerFragment = RegisterFragment.newInstance(false, DisplayAttributes.standard(), null, "")
        (registerFragment.arguments ?: Bundle().also { registerFragment.arguments = it })
                .putSerializable(RegisterFragment.ARG_MODE, RegisterFragment.Mode.UPDATE_REQUIRED)
        (registerFragment.arguments ?: Bundle().also { registerFragment.arguments = it })
                .putSerializable(RegisterFragment.ARG_MANDATORY, true)
        showAccountUpdateRequiredDialogInstance(registerFragment)
    }

    /**
     * Closing by touching outside is off and ignoreDuplicate is true, so every other tracked
     * dialog is removed first; the only button runs openAccountUpdateFragment with the prepared
     * form.
     */
    private fun showAccountUpdateRequiredDialogInstance(registerFragment: RegisterFragment) {
        val title = StringUtils.getString(application, R.string.EE_EDIT_ACCOUNT_TITLE_COMPLETE_PROFILE)
        val message = StringUtils.getString(application, R.string.EE_MANDATORY_PROFILE_COMPLETION_MESSAGE)
        val positiveActionTitle = StringUtils.getString(application, R.string.EE_MANDATORY_PROFILE_COMPLETION_YES)
        val listener = AlertListener { openAccountUpdateFragment(registerFragment) }
        showSingleChoiceDialog(listener, title, message, positiveActionTitle, false, true, DialogKind.ACCOUNT_UPDATE_REQUIRED)
    }

    /**
     * When a spoken-feedback accessibility service is enabled the dialog is skipped and the shared
     * listener's confirm runs at once, opening the welcome screen; otherwise the confirm/cancel
     * dialog shows messageId as its message. A null service list counts as empty, and a missing
     * AccessibilityManager counts as no spoken feedback.
     */
    override fun showNotLoggedInDialog(messageId: Int) {
        val appContext: Context = application
        val accessibilityManager = appContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        val spokenFeedbackEnabled = if (accessibilityManager != null) {
            var enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
            if (enabledAccessibilityServiceList == null) {
                enabledAccessibilityServiceList = Collections.emptyList()
            }
            !enabledAccessibilityServiceList!!.isEmpty()
        } else {
            false
        }

        if (spokenFeedbackEnabled) {
            notLoggedInDialogListener.onConfirm()
        } else {
            showNotLoggedInDialog(notLoggedInDialogListener, messageId)
        }
    }

    /**
     * The scanner gets the barcode menu key in its arguments and replaces the main content with
     * transitions, resuming an existing scanner entry.
     */
    override fun switchToBarcodeScannerFragment() {
        val menuKey = HeroImageUtils.menuKey(HeroImageScreen.BARCODE, application)
        val barcodeScannerFragment = BarcodeScannerFragment()
        val args = Bundle()
        args.putString(BarcodeScannerFragment.ARG_MENU_KEY, menuKey)
        barcodeScannerFragment.arguments = args
        switchToFragmentReplace(barcodeScannerFragment, true)
    }

    /**
     * The empty wallet's overlay flag becomes showWelcome's rollup argument.
     */
    override fun onEmptyWalletGoToWelcomeClicked(attributes: DisplayAttributes) {
        showWelcome(attributes.isOverlay)
    }

    /**
     * A menubar hero is resolved through the menubar item for its resource, any other through its
     * screen and resource; a match is handed to the bottom menu's selectHero instead of being
     * opened here. Without a match, display attributes are built from the hero's display mode, and
     * the click either opens data collection or is forwarded and logged as an ee_hero analytics
     * event.
     */
    override fun onHeroClicked(menuItem: HeroImage, heroLogo: View?) {
        val forwardItem: HeroImage?
        if (menuItem.screen == HeroImageScreen.MENUBAR) {
            forwardItem = HeroImageUtils.findMenuBarItem(application.appCache, menuItem.resource)
        } else {
            forwardItem = HeroImageUtils.findForScreen(application.appCache, menuItem.screen, menuItem.resource)
        }

        if (forwardItem != null) {
            activity.bottomMenuOrDefault.selectHero(forwardItem)
        } else {
            val displayAttributes: DisplayAttributes
            val appDefaultShouldFullScreenWebView = application.appCache.configuration.preferences.getBoolean("fullScreenWebViews", false)
            // SHOW_MENU always turns full screen off. For other modes a screen other than web,
            // Facebook or Twitter is full screen; those three need no display mode, FULL_SCREEN,
            // or DEFAULT with the app's fullScreenWebViews preference. Example: a WEB hero in
            // WINDOWED mode gives false, an OFFER hero in WINDOWED mode gives true, and a WEB hero
            // in DEFAULT mode follows the preference.
            val shouldFullScreenWebView = (menuItem.screen != HeroImageScreen.WEB && menuItem.screen != HeroImageScreen.FACEBOOK && menuItem.screen != HeroImageScreen.TWITTER ||
                    menuItem.displayMode == null ||
                    menuItem.displayMode == HeroImageDisplayMode.FULL_SCREEN ||
                    menuItem.displayMode == HeroImageDisplayMode.DEFAULT && appDefaultShouldFullScreenWebView) &&
                    menuItem.displayMode != HeroImageDisplayMode.SHOW_MENU

            // The second argument is true only in WINDOWED mode, the fourth only in SHOW_MENU mode
            // and the tenth only in BROWSER_TAB mode; the third is false only for a web, Twitter
            // or Facebook hero in WINDOWED or SHOW_MENU mode.
            displayAttributes = DisplayAttributes(shouldFullScreenWebView,
                    menuItem.displayMode == HeroImageDisplayMode.WINDOWED,
                    menuItem.displayMode != HeroImageDisplayMode.WINDOWED && menuItem.displayMode != HeroImageDisplayMode.SHOW_MENU ||
                            menuItem.screen != HeroImageScreen.WEB && menuItem.screen != HeroImageScreen.TWITTER && menuItem.screen != HeroImageScreen.FACEBOOK,
                    menuItem.displayMode == HeroImageDisplayMode.SHOW_MENU,
                    false, 0.0f, null, false, false,
                    menuItem.displayMode == HeroImageDisplayMode.BROWSER_TAB, 1000)

            // Data collection takes precedence: when it applies, the hero is neither forwarded nor
            // logged here.
            if (shouldHandleDataCollection(menuItem)) {
                handleDataCollection(menuItem, displayAttributes)
            } else {

                // A false result from the forwarder is only logged; no other screen is shown in
                // its place.
                if (!onHandleHeroClicked(menuItem, displayAttributes)) {
                    Timber.w("does not seem to have been able to handle hero forwarding, progress disable")
                }

                // The same ee_hero bundle goes to both loggers and, when one is set, to the
                // external tracker; item_name is left out for a hero without a screen.
                val tracker = application.appEvents
                val bundle = Bundle()
                val itemBundle = Bundle()
                itemBundle.putString("item_id", menuItem.heroImageKey)
                if (menuItem.screen != null) {
                    itemBundle.putString("item_name", menuItem.screen.name)
                }
                itemBundle.putString("item_category", "HomePageTiles")
                bundle.putAll(itemBundle)
                tracker.primaryLogger().logEvent("ee_hero", bundle)
                tracker.secondaryLogger().logEvent("ee_hero", bundle)
                val provider = tracker.externalTracker
                if (provider != null) {
                    (provider as AnalyticsProviderImpl).logEvent("ee_hero", bundle)
                }
            }
        }
    }

    /**
     * Re-checks shouldHandleDataCollection, so a hero without data capture leads to nothing. The
     * form uses standard attributes, the hero's capture fields and message, an empty second list,
     * and carries the hero key and the hero's own display attributes; it replaces the main content
     * without resuming an existing form.
     */
    private fun handleDataCollection(menuItem: HeroImage, displayAttributes: DisplayAttributes) {
        if (shouldHandleDataCollection(menuItem)) {
            val attributes = DisplayAttributes.standard()

            val dataCapture = menuItem.settings.dataCapture
            val heroKey = menuItem.heroImageKey
            val btnSkip = StringUtils.getString(application, R.string.EE_DATA_COLLECTION_SKIP_BUTTON)
            val btnSend = StringUtils.getString(application, R.string.EE_DATA_COLLECTION_SAVE_BUTTON)
            val registerFragment = RegisterFragment.newInstance(true,
                    attributes,
                    DataCollectionConfig(
                            dataCapture.fields,
                            Collections.emptyList<String>(),
                            dataCapture.message,
                            true,
                            true,
                            heroKey,
                            displayAttributes,
                            btnSkip,
                            btnSend,
                            true), "")
            switchToFragment(registerFragment, true, false)
        }
    }

    /**
     * Data collection applies when the hero has settings with a dataCapture. For web, Twitter and
     * Facebook heroes it is skipped while the hero is selected in the bottom menu or its resource
     * has a cached page. Example: a WEB hero with data capture and a cached page gives false; a
     * LOYALTY hero with data capture gives true.
     */
    fun shouldHandleDataCollection(menuItem: HeroImage): Boolean
    {

        val shouldShowDataCollection = menuItem.settings != null && menuItem.settings
                .dataCapture != null
        if (shouldShowDataCollection && Arrays.asList(HeroImageScreen.WEB, HeroImageScreen.TWITTER, HeroImageScreen.FACEBOOK).contains(menuItem.screen)) {
            // a web item that is already open or has a cached page skips data collection
            return !(activity.bottomMenuOrDefault.isHeroSelected(menuItem) || application.webViewCache.find(menuItem.resource) != null)
        }
        return shouldShowDataCollection
    }

    override fun onOfferDetailSaveClicked(offer: Offer?) {

    }

    override fun onOfferDetailDeleteClicked(offer: Offer?) {

    }

    /**
     * The card opens as a bottom sheet whose collapsed height comes from collapsedSheetHeight;
     * attributes must be non-null, as the !! throws otherwise.
     */
    override fun onOfferDetailPodifiResourceDisplayableClicked(offer: Offer?, attributes: DisplayableCard?) {
        switchToPodifiResourceDisplayableDetail(attributes!!, null, DisplayAttributes.Factory.bottomSheet(0.7f, true, collapsedSheetHeight(), true, 16))
    }

    /**
     * A site from the locator opens as a bottom sheet with code entry not requested;
     * fromEntryShortcut becomes the focus-code-entry flag.
     */
    override fun onSiteLocatorSiteDetailClicked(site: Site?, fromEntryShortcut: Boolean) {
        switchToSiteDetail(DisplayableCard.fromSite(site), null, false, fromEntryShortcut, DisplayAttributes.Factory.bottomSheet(0.4f, false, collapsedSheetHeight(), false, 24))
    }

    /**
     * The view's transition name is only read where the platform supports transitions. Offers
     * carry their transaction id; other cards and missing ids become empty strings, as does a
     * missing grouping. The fifth DetailFragment argument is false here and true for wallet items.
     */
    override fun onBrowseTabItemClicked(item: DisplayableCard, view: View, grouping: String?) {
        val itemTransitionName = if (PlatformUtils.supportsTransitions()) view.transitionName else null
        val promotionTransactionId = getTransactionId(item)
        switchToFragment(DetailFragment.newInstance(item.resourceKey(), promotionTransactionId ?: "", grouping ?: "", itemTransitionName, false, DisplayAttributes.standard()), DisplayAttributes.standard().isOverlay)
    }

    override fun onBrowseTabSaveClicked(item: DisplayableCard?) {

    }

    override fun onBrowseTabDeleteClicked(item: DisplayableCard?) {

    }

    /**
     * Same as a browse item, but with an empty grouping and the fifth DetailFragment argument
     * true.
     */
    override fun onMyStuffItemClicked(item: DisplayableCard, view: View) {
        val itemTransitionName = if (PlatformUtils.supportsTransitions()) view.transitionName else null
        val promotionTransactionId = getTransactionId(item)
        switchToFragment(DetailFragment.newInstance(item.resourceKey(), promotionTransactionId ?: "", "", itemTransitionName, true, DisplayAttributes.standard()), DisplayAttributes.standard().isOverlay)
    }

    override fun onMyStuffItemDeleteClicked(item: DisplayableCard?) {

    }

    /**
     * The shortcut code is passed as the site's code, with code entry neither requested nor
     * focused.
     */
    override fun onLoyaltyTrailMapViewSiteClicked(site: Site, shortcutCode: String) {
        switchToSiteDetail(DisplayableCard.fromSite(site), shortcutCode, false, false, DisplayAttributes.standard())
    }

    override fun onLoyaltyDetailPodifiResourceSiteDisplayableClicked(attributes: DisplayableCard?) {
        switchToPodifiResourceDisplayableDetail(attributes!!, null, DisplayAttributes.Factory.bottomSheet(0.7f, true, collapsedSheetHeight(), true, 16))
    }

    /**
     * Only the success listener reaches the confirmation alert; scheme and tier are not passed on.
     */
    override fun onLoyaltyDetailCollectLoyaltyRewardClicked(scheme: LoyaltyScheme?, tier: RewardTier?, successListener: ConfirmationListener?) {
        showLoyaltyRewardConfirmationAlert(successListener)
    }

    /**
     * The list's save path issues the card: through the list or pager behind the card, or, for a
     * card opened on its own (a home tile, a link, a push), through a screen-less issuer.
     */
    override fun onLoyaltyDetailSaveClicked(scheme: LoyaltyScheme?) {
        // The elvis chain tries, in order, the main-container fragment, an issuer already added
        // under CardIssuer.TAG, then a new CardIssuer; commitNow attaches the new one
        // synchronously, so optIn runs on an attached fragment, and the issuer stays registered
        // under the tag for later saves.
        val issuer = currentFragment as? OfferIssueFragment ?: manager.findFragmentByTag(CardIssuer.TAG) as? OfferIssueFragment
                ?: CardIssuer().also { manager.beginTransaction().add(it, CardIssuer.TAG).commitNow() }
        issuer.optIn(scheme)
    }

    /**
     * Issues a card opened on its own: a points card's screen shows it saved (a stamp card's screen
     * follows the wallet itself).
     */
    class CardIssuer : OfferIssueFragment() {
        /**
         * Every PointsDetailFragment in the same fragment manager is handed the issued card.
         */
        override fun onItemIssued(card: DisplayableCard) {
            parentFragmentManager.fragments.forEach { (it as? PointsDetailFragment)?.onCardUpdated(card) }
        }

        override fun onItemDeleted(card: DisplayableCard) {}

        companion object {
            /**
             * Tag under which onLoyaltyDetailSaveClicked registers the screen-less issuer and
             * finds it again.
             */
            const val TAG = "card-issuer"
        }
    }

    /**
     * Shared handler for the not-logged-in dialogs: confirming opens the welcome screen with
     * rollup true, and cancelling does nothing.
     */
    private val notLoggedInDialogListener: ConfirmationListener = object : ConfirmationListener {
        override fun onCancel() {}
        override fun onConfirm() {
            showWelcome(true)
        }
    }

    /**
     * The invite's name is formatted into the message, so invite must be non-null; the caller's
     * listener receives the choice directly.
     */
    override fun onInviteCancelClicked(invite: Invite?, listener: ConfirmationListener?) {
        val title = StringUtils.getString(application, R.string.EE_INVITE_DELETE_ALERT_TITLE)
        val message = String.format(StringUtils.getString(application, R.string.EE_INVITE_DELETE_ALERT_TEXT), invite!!.getName())
        val negativeButton = StringUtils.getString(application, R.string.EE_INVITE_DELETE_ALERT_BUTTON_NEG)
        val positiveButton = StringUtils.getString(application, R.string.EE_INVITE_DELETE_ALERT_BUTTON_POS)
        showMultipleChoiceDialog(listener, title, message, negativeButton, positiveButton, true)
    }

    override fun onRegisterUpdateComplete() {
        showHome(true)
    }

    override fun onRequiredAccountUpdateComplete() {
        showHome(true)
    }

    /**
     * A missing or empty terms URL falls back to the page bundled in the app's assets; the page
     * opens with sso and navigation events off, using web page attributes.
     */
    override fun onWelcomeTermsAndConditionsClicked() {
        Timber.d("onWelcomeTermsAndConditionsClicked")
        val title = StringUtils.getString(application, R.string.EE_TS_AND_CS_TITLE)
        val url = application.appCache.configuration.termsUrl() ?: ""
        showWebView(title, if (url.isEmpty()) "file:///android_asset/terms_and_conditions.html" else url, false, false, DisplayAttributes.webPage())
    }

    /**
     * Same fallback as the terms page, using the bundled privacy page.
     */
    override fun onWelcomePrivacyPolicyClicked() {
        Timber.d("onWelcomePrivacyPolicyClicked")
        val title = StringUtils.getString(application, R.string.EE_PRIVACY_TITLE)
        val url = application.appCache.configuration.privacyPolicyUrl() ?: ""
        showWebView(title, if (url.isEmpty()) "file:///android_asset/privacy.html" else url, false, false, DisplayAttributes.webPage())
    }

    override fun onSiteDetailBarcodeClicked() {
        popBackStackImmediate()
    }

    override fun onWebViewInfoFragmentCloseButtonPressed() {
        popBackStackImmediate()
    }

    /**
     * The login screen is added over the current one and resumes an existing login entry if the
     * stack has one.
     */
    override fun onWelcomeLoginClicked() {
        switchToFragment(LoginFragment(), true)
    }

    /**
     * hasEmail is true when registrationFields() is not empty; without fields a toast is shown and
     * no form opens. Otherwise a signed-out account form is added over the current screen.
     */
    override fun onWelcomeRegisterClicked(view: View) {
        val hasEmail = !StringUtils.isEmpty(application.appCache.configuration.registrationFields())
        if (!hasEmail) {
            AlertUtils.showToastResource(R.string.EE_EDIT_ACCOUNT_NO_FIELDS, application.applicationContext)
            return
        }

        switchToFragment(RegisterFragment.forAccount(false, DisplayAttributes.standard(), ""), true)
    }

    /**
     * Pops the current screen first, queued, then looks the key up among hero images and forwards
     * the first match with the given attributes. With no hero match, the first menu item with that
     * key is selected and clicked with checkDataCollection false, because the check would reopen
     * the same form for an item that still has data capture. An unknown key does nothing beyond
     * the pop.
     */
    override fun onRegisterUpdateContinueWithHero(key: String?, attributes: DisplayAttributes?) {
        popBackStack()

        var forwardItem: HeroImage? = null
        for (heroCandidate in application.appCache.heroImages) {
            if (key == heroCandidate.heroImageKey) {
                forwardItem = heroCandidate
                break
            }
        }

        if (forwardItem != null) {
            screenResourceForwardingHandler.forward(forwardItem, attributes)
        } else {
            for (menuCandidate in application.appCache.menuItems()) {
                if (key == menuCandidate.heroImageKey) {
                    activity.bottomMenuOrDefault.setSelectedKey(key)
                    onMenuClick(menuCandidate, false)
                    break
                }
            }
        }
    }

    /**
     * The action button label is used when the screen name matches one of the listed screens
     * ignoring case, for example Wallet or PAYATTABLE, and OK otherwise. Resources with rich
     * content use a ResourceDialog, which is not given that label; others show a single-choice
     * dialog that can be closed by touching outside.
     */
    override fun onScreenResourceForwardingShowDialog(listener: AlertListener?, resource: ScreenResource) {
        val screen = resource.screen
        val isKnownScreen = "offer".equals(screen, ignoreCase = true) || "facebook".equals(screen, ignoreCase = true) ||
                "twitter".equals(screen, ignoreCase = true) || "news".equals(screen, ignoreCase = true) ||
                "web".equals(screen, ignoreCase = true) || "wallet".equals(screen, ignoreCase = true) ||
                "loyalty".equals(screen, ignoreCase = true) || "browse".equals(screen, ignoreCase = true) ||
                "tag".equals(screen, ignoreCase = true) || "home".equals(screen, ignoreCase = true) ||
                "location".equals(screen, ignoreCase = true) || "map".equals(screen, ignoreCase = true) ||
                "account".equals(screen, ignoreCase = true) || "payAtTable".equals(screen, ignoreCase = true) ||
                "barTab".equals(screen, ignoreCase = true) || "promotion".equals(screen, ignoreCase = true) ||
                "menubar".equals(screen, ignoreCase = true)
        val buttonTitle = if (isKnownScreen) StringUtils.getString(application, R.string.EE_PUSH_DIALOG_ACTION_BUTTON)
                else StringUtils.getString(application, R.string.EE_ACTION_TITLE_OK)
        if (resource.hasRichContent()) {
            ResourceDialog(activity).show(resource, listener)
        } else {
            showSingleChoiceDialog(listener, resource.title, resource.message, buttonTitle, true)
        }
    }

    /**
     * The consumer is logged out through the SDK, and the result is handled in handleAzureLogout.
     */
    override fun onWhiteLabelMainActivityAzureTokenError() {
        application.sdk.logoutConsumer(MessageListener<LogoutConsumerMessage> { message -> handleAzureLogout(message) })
    }

    /**
     * Local logout state is cleared and home shown before the alert is requested; its button leads
     * to switchToAccount. The alert cannot be closed by touching outside and leaves other dialogs,
     * and an ACCOUNT_LOGIN dialog that the manager reports as showing makes the request a no-op.
     */
    private fun handleAzureLogout(logoutConsumerMessage: LogoutConsumerMessage) {
        application.handleLogoutSuccess()
        activity.onLoggedOut()
        showHome(true)
        val title = StringUtils.getString(application, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_TITLE)
        val message = StringUtils.getString(application, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_TEXT)
        val positiveActionTitle = StringUtils.getString(application, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_BUTTON)
        showSingleChoiceDialog(AlertListener { switchToAccount() }, title, message, positiveActionTitle, false, false, DialogKind.ACCOUNT_LOGIN)
    }

    /**
     * With login on startup the whole stack is cleared and the welcome screen shown; otherwise
     * home is shown with rollup.
     */
    override fun onWhiteLabelMainActivitySdkLogout() {
        if (application.isLoginOnStartup()) {
            clearStack()
            showWelcome(true)
        } else {
            showHome(true)
        }
    }

    /**
     * The URL, named menuKey here, is handed to any app that views it. With no such app an alert
     * with fixed English text is shown; any other exception while building or starting the intent
     * is logged and a toast shown.
     */
    private fun showPdf(menuKey: String) {
        Timber.d("PDF URL: $menuKey")

        try {
            val uri = Uri.parse(menuKey)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val title: String? = "Error"
                val message: String? = "Please install PDF viewer application to access this content"
                val doneTitle: String? = "Dismiss"
                showAlert(title, message, doneTitle)
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Could not show pdf")
            AlertUtils.showToast("PDF rendering failed", application.applicationContext)
        }
    }

    override fun onSiteDetailHeaderImageClicked() {
        popBackStackImmediate()
    }

    override fun onFacebookLoginConfirmed() {
        showHome(true)
    }

    override fun onRegisterPreLogout(successListener: ConfirmationListener) {
        showLogoutAlert(successListener)
    }

    /**
     * With login on startup the activity runs its logout handling, the stack is popped to home and
     * welcome is shown; otherwise only home is shown.
     */
    override fun onRegisterLogoutComplete() {
        Timber.d("on register logout complete!")
        if (application.isLoginOnStartup()) {
            activity.onRegisterLogout()
            popStackToHome()
            showWelcome(true)
        } else {
            showHome(true)
        }
    }

    override fun onRegisterCancelClicked() {
        if (application.isLoginOnStartup()) {
            popStackToHome()
            showWelcome(true)
        } else {
            showHome(true)
        }
    }

    /**
     * With login on startup the stack is cleared and the main layout restored before home is shown
     * with rollup.
     */
    override fun onRegisterComplete() {
        if (application.isLoginOnStartup()) {
            clearStack()
            activity.restoreMainLayout()
        }
        showHome(true)
    }

    override fun onRegisterDeleteAccountClicked(successListener: ConfirmationListener) {
        showDeleteAccountAlert(successListener)
    }

    override fun onRegisterPrivacyPolicyClicked() {
        val title = StringUtils.getString(application, R.string.EE_PRIVACY_TITLE)
        val url = application.appCache.configuration.privacyPolicyUrl() ?: ""
        showWebView(title, if (url.isEmpty()) "file:///android_asset/privacy.html" else url, false, false, DisplayAttributes.webPage())
    }

    override fun onRegisterTermsAndConditionsClicked() {
        val title = StringUtils.getString(application, R.string.EE_TS_AND_CS_TITLE)
        val url = application.appCache.configuration.termsUrl() ?: ""
        showWebView(title, if (url.isEmpty()) "file:///android_asset/terms_and_conditions.html" else url, false, false, DisplayAttributes.webPage())
    }

    /**
     * Same steps as onRegisterComplete, but the layout is restored before the stack is cleared.
     */
    override fun onRegisterFacebookLoginComplete() {
        if (application.isLoginOnStartup()) {
            activity.restoreMainLayout()
            clearStack()
        }
        showHome(true)
    }

    /**
     * needsContinuation, given the consumer and the configuration, decides whether the
     * continuation form is needed. If so, the Facebook registration flag is set and the form
     * replaces the main content with transitions; if not, the flag is cleared, the SDK bridge
     * ensured, home shown and the user marked as a Facebook user. showHome can wait up to five
     * seconds, so the user flag is written after that wait.
     */
    private fun onFacebookLoginSuccess(consumer: Consumer, continuationUri: String) {
        Timber.d("onFacebookLoginSuccess in navigator")
        if (application.isLoginOnStartup()) {
            clearStack()
        }
        Timber.d("Switching")
        val shouldShowContinuation = RegisterFragment.needsContinuation(consumer, application.appCache.configuration)
        Timber.d("Should show continuation: %s", shouldShowContinuation)
        if (shouldShowContinuation) {
            application.userPrefs.setFacebookRegistration(true)
            val registerFragment = RegisterFragment.forFacebook(consumer, false, continuationUri)
            switchToFragmentReplace(registerFragment, true)
        } else {
            application.userPrefs.clearFacebookRegistration()
            application.ensureSdkBridge()
            showHome(true)
            application.userPrefs.setFacebookUser(true)
        }
    }

    /**
     * ensureSdkBridge runs before showHome, and the activity's onLoginCompleted only after home
     * has been requested.
     */
    override fun onLoginComplete() {
        if (application.isLoginOnStartup()) {
            clearStack()
            activity.restoreMainLayout()
        }
        application.ensureSdkBridge()
        showHome(true)

        activity.onLoginCompleted()
    }

    /**
     * Mirrors onFacebookLoginSuccess for Google sign-in, except that the continuation form is
     * placed by the standard attributes' overlay flag and the registration flag is written to
     * preferences directly; consumer may be null here.
     */
    override fun onGoogleSignInComplete(consumer: Consumer?) {
        Timber.d("onLoginGoogleLoginComplete in navigator")
        if (application.isLoginOnStartup()) {
            clearStack()
        }
        Timber.d("Switching")
        val shouldShowContinuation = RegisterFragment.needsContinuation(consumer, application.appCache.configuration)
        Timber.d("Should show continuation: %s", shouldShowContinuation)
        if (shouldShowContinuation) {
            application.userPrefs.preferences.edit().putBoolean(AppPreferences.googleRegistration, true).apply()
            val registerFragment = RegisterFragment.forGoogle(consumer, false)
            switchToFragment(registerFragment, DisplayAttributes.standard().isOverlay)
        } else {
            application.userPrefs.clearGoogleRegistration()
            application.ensureSdkBridge()
            showHome(true)
            application.userPrefs.setGoogleUser(true)
        }
    }

    /**
     * Shares the device-ownership alert used after a password login.
     */
    override fun onGoogleSignInConfirmConsumerDeviceNotAllowed() {
        onLoginConfirmConsumerDeviceNotAllowed()
    }

    override fun onRegisterConfirmConsumerDeviceNotAllowed() {
        showAlert(R.string.EE_LOGIN_CONFIRM_TITLE_FAILED, R.string.EE_DEVICE_OWNERSHIP_FAILED_NOT_ALLOWED_DESCRIPTION, R.string.EE_PUSH_DIALOG_DISMISS_MESSAGE)
    }

    override fun onLoginConfirmConsumerDeviceNotAllowed() {
        showAlert(R.string.EE_LOGIN_CONFIRM_TITLE_FAILED, R.string.EE_DEVICE_OWNERSHIP_FAILED_NOT_ALLOWED_DESCRIPTION, R.string.EE_PUSH_DIALOG_DISMISS_MESSAGE)
    }

    /**
     * consumer must be non-null; the !! throws otherwise.
     */
    override fun onLoginFacebookLoginSuccess(consumer: Consumer?, continuationUri: String) {
        onFacebookLoginSuccess(consumer!!, continuationUri)
    }

    override fun onRegisterFacebookLoginSuccess(consumer: Consumer?, continuationUri: String) {
        onFacebookLoginSuccess(consumer!!, continuationUri)
    }

    /**
     * The token and web page attributes go into the form's arguments; the form replaces the main
     * content without transitions.
     */
    override fun onScreenResourceForwardingToSetPassword(token: String?) {
        val defaultAttributes = DisplayAttributes.webPage()
        val setPasswordFragment = SetPasswordFragment()
        val args = Bundle()
        args.putString(SetPasswordFragment.ARG_TOKEN, token)
        args.putParcelable(SetPasswordFragment.ARG_DISPLAY_ATTRIBUTES, defaultAttributes)
        setPasswordFragment.arguments = args
        switchToFragmentReplace(setPasswordFragment, false)
    }

    override fun onSetPasswordCloseButtonPressed() {
        popBackStackImmediate()
    }

    /**
     * Built with explicit attributes, including a collapsed sheet height from
     * collapsedSheetHeight; the form is added over the current screen and resumes an existing
     * entry.
     */
    override fun onLoginForgotPasswordClicked() {
        val sheetHeight: Int = collapsedSheetHeight()
        val displayAttributes = DisplayAttributes(true, false, false, false, true, 0.7f, sheetHeight, true, false, false, 1050)
        val fragment = ForgotPasswordFragment()
        val args = Bundle()
        args.putParcelable(ForgotPasswordFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
        fragment.arguments = args
        switchToFragment(fragment, false, true)
    }

    /**
     * The locator is looked up by its class simple name, the tag switchToFragment gives every
     * fragment.
     */
    override fun onSiteDetailDescriptionHeightObtained(height: Float) {
        Timber.d("onSiteDetailDescriptionHeightObtained, height: $height")
        Timber.d("Looking for fragment: " + SiteLocatorFragment::class.java.simpleName)
        val siteLocatorFragment = manager.findFragmentByTag(SiteLocatorFragment::class.java.simpleName)
        Timber.i("Found site locator fragment: $siteLocatorFragment fragments count:" + manager.backStackEntryCount)
        for (i in 0 until manager.backStackEntryCount) {
            Timber.d(" OMG Entry: ${manager.getBackStackEntryAt(i).name}")
        }

        if (siteLocatorFragment != null) {
            Timber.i(" OMG Communicating site detail description height!")
            Timber.d("onSiteDetailDescription height obtained: %s", height)
        }
    }

    /**
     * When the startup helper says to skip dialogs the deletion is confirmed at once, so listener
     * must be non-null on that path.
     */
    private fun showDeleteAccountAlert(listener: ConfirmationListener?) {
        if (!application.startupHelper.shouldSkipDialogs()) {
            showDialogAlert(listener, R.string.EE_DELETE_ACCOUNT_ALERT_TITLE, R.string.EE_DELETE_ACCOUNT_ALERT_TEXT, R.string.EE_DELETE_ACCOUNT_ALERT_CONFIRMATION_YES,
                    R.string.EE_DELETE_ACCOUNT_ALERT_CONFIRMATION_NO, true)
        } else {
            listener!!.onConfirm()
        }
    }

    /**
     * Same skip rule as the delete alert; the title reuses the set-password confirm string and the
     * second button the edit-account cancel string.
     */
    private fun showLogoutAlert(listener: ConfirmationListener?) {
        if (!application.startupHelper.shouldSkipDialogs()) {
            showDialogAlert(listener, R.string.EE_SET_PASSWORD_CONFIRM_BUTTON, R.string.EE_MY_ACCOUNT_LOGOUT_CONFIRMATION_MESSAGE,
                    R.string.EE_MY_ACCOUNT_LOGOUT_CONFIRMATION_YES, R.string.EE_EDIT_ACCOUNT_TITLE_CANCEL, true)
        } else {
            listener!!.onConfirm()
        }
    }

    /**
     * Same skip rule again, for collecting a stamp reward.
     */
    private fun showLoyaltyRewardConfirmationAlert(listener: ConfirmationListener?) {
        if (!application.startupHelper.shouldSkipDialogs()) {
            showDialogAlert(listener, R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_TITLE,
                    R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_MESSAGE,
                    R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_YES,
                    R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_NO, true)
        } else {
            listener!!.onConfirm()
        }
    }

    /**
     * neutralButtonId supplies the negative button's text; all four strings are resolved against
     * the application before the dialog is requested.
     */
    private fun showDialogAlert(listener: ConfirmationListener?, titleId: Int, messageId: Int, positiveButtonId: Int, neutralButtonId: Int, closeOnTouchOutside: Boolean) {
        Timber.d("Showing confirm fragment alert!")
        val title = StringUtils.getString(application, titleId)
        val message = StringUtils.getString(application, messageId)
        val negativeButton = StringUtils.getString(application, neutralButtonId)
        val positiveButton = StringUtils.getString(application, positiveButtonId)
        showMultipleChoiceDialog(listener, title, message, negativeButton, positiveButton, closeOnTouchOutside)
    }

    private fun showMultipleChoiceDialog(listener: ConfirmationListener?, title: String?, message: String?, negativeButton: String?, positiveButton: String?, closeOnTouchOutside: Boolean) {
        showMultipleChoiceDialog(listener, title, message, negativeButton, positiveButton, closeOnTouchOutside, null)
    }

    /**
     * The dialog manager shows the confirm dialog; the six-argument overload passes a null
     * identifier.
     */
    private fun showMultipleChoiceDialog(listener: ConfirmationListener?, title: String?, message: String?, negativeButton: String?, positiveButton: String?, closeOnTouchOutside: Boolean, identifier: String?) {
        dialogManager.showDialog(listener, title, message, negativeButton, positiveButton, closeOnTouchOutside, identifier)
    }

    /**
     * Clicks coming through the callback interface always run the data collection check.
     */
    override fun onMenuClick(menuItem: HeroImage): Boolean {
        return onMenuClick(menuItem, true)
    }

    /**
     * Checks run in order: a locked lower card (the required update, which the menu must not
     * leave), welcome while login is enforced at start, email verification, SMS verification,
     * identity-service login for the account item,
     * then data collection. The first that applies handles the click and returns true. A
     * dispatched click returns false.
     */
    fun onMenuClick(menuItem: HeroImage, checkDataCollection: Boolean): Boolean {
        // Only a DismissableFragment whose isDismissLocked returns true swallows the click; any
        // other current dialog lets it through.
        if ((dialogManager.currentDialog as? app.screens.DismissableFragment)?.isDismissLocked() == true) return true
        val consumer = application.getConsumer()
        // With login enforced at start, welcome (where no identity service signs in instead) is not
        // left through the menu, which is hidden there.
        val identityLogin = application.appCache.configuration.loginMode() == 2 && activity.azureHelper.isConfigured()
        // Example: signed out, login on startup, not in identity mode, welcome in the main
        // container: the click is consumed and nothing opens.
        if (consumer == null && application.isLoginOnStartup() && !identityLogin && currentFragment is WelcomeFragment) return true

        // A hero requiring email verification starts it for a signed-out or unverified user; the
        // result comes back through mVerifyUserListener.
        if (menuItem.verificationMethod == HeroImage.HeroVerificationMethod.EMAIL
                && (consumer == null || !consumer.emailVerified)) {
            val byEmail = true
            AlertUtils.startVerification(byEmail, this, application, currentFragment, application.sdk, mVerifyUserListener)
            return true
        }
        if (menuItem.verificationMethod == HeroImage.HeroVerificationMethod.SMS
                && (consumer == null || !consumer.smsVerified)) {
            val byEmail = false
            AlertUtils.startVerification(byEmail, this, application, currentFragment, application.sdk, mVerifyUserListener)
            return true
        }
        // Login mode 2 with a configured identity helper sends a signed-out account click to the
        // identity login.
        if (application.appCache.configuration.loginMode() == 2 && activity.azureHelper.isConfigured()
                && menuItem.screen == HeroImageScreen.ACCOUNT && consumer == null) {
            activity.azureHelper.startLogin(LoginRequestFactory.create(application, this))
            return true
        }

        // Skipped when the call comes from onRegisterUpdateContinueWithHero, which passes false.
        if (checkDataCollection && shouldHandleDataCollection(menuItem)) {
            handleDataCollection(menuItem, DisplayAttributes.fromHeroImage(menuItem))
            return true
        }

        // Screens with their own handler also select menus or send analytics there; TAG shares the
        // browse handler.
        when (menuItem.screen) {
            HeroImageScreen.HOME -> onHomeMenuItemClicked(menuItem)
            HeroImageScreen.WALLET -> onWalletMenuItemClicked(menuItem)
            HeroImageScreen.MAP -> onMapMenuItemClicked(menuItem)
            HeroImageScreen.BROWSE -> onBrowseMenuItemClicked(menuItem)
            HeroImageScreen.TAG -> onBrowseMenuItemClicked(menuItem)
            HeroImageScreen.ACCOUNT -> onAccountMenuItemClicked(menuItem)
            HeroImageScreen.INVITE -> onInviteMenuItemClicked(menuItem)

            // Verification, password reset and generic hero screens are routed to the invite
            // handler.
            HeroImageScreen.EMAIL_VERIFICATION, HeroImageScreen.VERIFICATION, HeroImageScreen.RESET_PASSWORD, HeroImageScreen.HERO -> onInviteMenuItemClicked(menuItem)

            HeroImageScreen.MENUBAR -> {
                Timber.d("\$menuItem.screen.name option not supported")
            }

            // The remaining listed screens are forwarded like a hero click with the item's own
            // display attributes; screens outside every branch do nothing.
            HeroImageScreen.BARCODE, HeroImageScreen.FACEBOOK, HeroImageScreen.TWITTER, HeroImageScreen.WEB, HeroImageScreen.LOCATION, HeroImageScreen.LOYALTY, HeroImageScreen.MEMBERSHIP, HeroImageScreen.OFFER, HeroImageScreen.POINT, HeroImageScreen.PROMOTION, HeroImageScreen.RECHARGE, HeroImageScreen.BARTAB, HeroImageScreen.PAYATTABLE -> onHandleHeroClicked(menuItem, DisplayAttributes.fromHeroImage(menuItem))

            else -> {
            }
        }
        // False is returned both for dispatched clicks and for screens that no branch handles.
        return false
    }

    /**
     * Reads the main container only; a screen in the added container is not returned, and a
     * fragment that is not a BaseFragment reads as null.
     */
    val currentFragment: BaseFragment?
        get() {
            val fragment = manager.findFragmentById(R.id.fragment_container)
            return if (fragment is BaseFragment) {
                fragment
            } else null
        }

    private fun onHomeMenuItemClicked(menuItem: HeroImage) {
        switchToTiles()
        sendMenuAnalyticsEvent(menuItem)
    }

    /**
     * Feed and tile home both use home attributes and replace the main content with transitions;
     * resumeIfExists lets an existing home entry be kept or popped back to.
     */
    private fun switchToTiles() {
        if (application.getAppSettings().isFeedEnabled()) {
            val displayAttributes = DisplayAttributes.home()
            val feedFragment = FeedFragment()
            val args = BundleUtils.orEmpty(feedFragment.arguments)
            args.putParcelable(feedFragment.keyDisplayAttributes, displayAttributes)
            feedFragment.arguments = args
            switchToFragmentReplace(feedFragment, true)
        } else {
            val displayAttributes = DisplayAttributes.home()
            val fragment = HeroImagesFragment()
            val args = BundleUtils.orEmpty(fragment.arguments)
            args.putParcelable(HeroImagesFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
            fragment.arguments = args
            switchToFragmentReplace(fragment, true)
        }
    }

    /**
     * The screen name is lower-cased with Locale.ENGLISH so the label does not change with the
     * device locale; HOME always becomes home.
     */
    private fun sendMenuAnalyticsEvent(menuItem: HeroImage) {
        application.appEvents.trackEvent(AnalyticsTracker.AnalyticsEvent.MENU_CLICKED, menuItem.screen.name.lowercase(Locale.ENGLISH))
    }

    private fun onWalletMenuItemClicked(menuItem: HeroImage) {
        switchToMyStuff(DisplayAttributes.fromHeroImage(menuItem))
        sendMenuAnalyticsEvent(menuItem)
    }

    private fun onMapMenuItemClicked(menuItem: HeroImage) {
        switchToSiteLocator(DisplayAttributes.fromHeroImage(menuItem))
        sendMenuAnalyticsEvent(menuItem)
    }

    /**
     * A hero resource naming a cached tag opens the tag browse; a missing resource, cache or tag
     * opens the plain browse with the same attributes.
     */
    private fun onBrowseMenuItemClicked(menuItem: HeroImage) {
        val resource = menuItem.resource
        val cache = application.appCache
        if (resource != null && cache != null) {
            val tag = cache.getTag(resource)
            if (tag != null) {
                switchToBrowse(tag, DisplayAttributes.fromHeroImage(menuItem))
            } else {
                switchToBrowse(DisplayAttributes.fromHeroImage(menuItem))
            }
        } else {
            switchToBrowse(DisplayAttributes.fromHeroImage(menuItem))
        }
        sendMenuAnalyticsEvent(menuItem)
    }

    /**
     * Signed in gives the account form with home attributes; signed out gives welcome with the
     * hero's attributes. Both replace the main content with transitions after the account tab is
     * selected.
     */
    private fun onAccountMenuItemClicked(menuItem: HeroImage) {
        if (application.getConsumer() != null) {
            val displayAttributes = DisplayAttributes.home()
            val accountFragment = RegisterFragment.newInstance(false, displayAttributes, null, HeroImageUtils.menuKey(HeroImageScreen.ACCOUNT, application))
            switchAccountCheckLoginReplace(accountFragment)
        } else {
            val displayAttributes = DisplayAttributes.fromHeroImage(menuItem)
            val welcomeFragment = WelcomeFragment.newInstance(displayAttributes, HeroImageUtils.menuKey(HeroImageScreen.ACCOUNT, application))
            switchAccountCheckLoginReplace(welcomeFragment)
        }
        sendMenuAnalyticsEvent(menuItem)
    }

    private fun onInviteMenuItemClicked(menuItem: HeroImage) {
        switchToInvite(DisplayAttributes.fromHeroImage(menuItem))
        sendMenuAnalyticsEvent(menuItem)
    }

    private fun switchToInvite() {
        switchToInvite(DisplayAttributes.standard())
    }

    /**
     * Arguments already on the new fragment are kept; the attributes and invite menu key are added
     * under the fragment's own key names.
     */
    private fun switchToInvite(displayAttributes: DisplayAttributes) {
        val menuKey = HeroImageUtils.menuKey(HeroImageScreen.INVITE, application)
        val inviteFragment = InviteFragment()
        val args = BundleUtils.orEmpty(inviteFragment.arguments)
        args.putParcelable(inviteFragment.keyDisplayAttributes, displayAttributes)
        args.putString(inviteFragment.keyMenuKey, menuKey)
        inviteFragment.arguments = args
        switchToFragment(inviteFragment, displayAttributes.isOverlay)
    }

    /**
     * The map tab is only selected when the locator replaces the main content; as an overlay the
     * current tab stays selected.
     */
    private fun switchToSiteLocator(displayAttributes: DisplayAttributes) {
        if (!displayAttributes.isOverlay) {
            updateMenuForMap()
        }
        val menuKey = HeroImageUtils.menuKey(HeroImageScreen.MAP, application)
        val siteLocatorFragment = SiteLocatorFragment()
        val args = Bundle()
        args.putString(SiteLocatorFragment.ARG_SITE_KEY, null)
        args.putParcelable(SiteLocatorFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
        args.putString(SiteLocatorFragment.ARG_MENU_KEY, menuKey)
        siteLocatorFragment.arguments = args
        switchToFragment(siteLocatorFragment, true, true, true)
    }

    private fun updateMenuForMap() {
        activity.bottomMenuOrDefault.selectScreen(HeroImageScreen.MAP)
    }

    /**
     * Like the locator, the wallet tab is only selected when the list is not an overlay; the item
     * class and filter arguments go in with the attributes and wallet menu key.
     */
    private fun switchToMyStuff(displayAttributes: DisplayAttributes) {
        if (!displayAttributes.isOverlay) {
            updateMenuForWallet()
        }
        val menuKey = HeroImageUtils.menuKey(HeroImageScreen.WALLET, application)
        val walletListFragment = WalletListFragment()
        val args = Bundle()
        args.putSerializable(WalletListFragment.ARG_ITEM_CLASS, Any::class.java)
        args.putString(WalletListFragment.ARG_FILTER, null)
        args.putParcelable(WalletListFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
        args.putString(WalletListFragment.ARG_MENU_KEY, menuKey)
        walletListFragment.arguments = args

        switchCheckWalletReplace(walletListFragment, displayAttributes)
    }

    /**
     * The unread wallet count is reset to 0 on each open, through the push or no-push path
     * according to notification settings; the no-push path also saves the count. A signed-out user
     * gets the empty wallet instead of the list.
     */
    private fun switchCheckWalletReplace(walletListFragment: Fragment, displayAttributes: DisplayAttributes) {
        if (application.userPrefs.areNotificationsEnabled()) {
            application.updateUnreadWalletWithPush(0)
        } else {
            application.updateUnreadWalletNoPush(0)
            application.userPrefs.setUnreadWalletCountPushDisabled(0)
        }
        val loggedInBefore = application.getConsumer() != null
        if (loggedInBefore) {
            switchToFragment(walletListFragment, displayAttributes.isOverlay)
        } else {
            switchToEmptyWallet(displayAttributes)
        }
    }

    private fun switchToBrowse(displayAttributes: DisplayAttributes) {
        val menuKey = HeroImageUtils.menuKey(HeroImageScreen.BROWSE, application)
        val browseTabFragment = BrowseFragment()
        val args = Bundle()
        args.putParcelable(BrowseFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
        args.putString(BrowseFragment.ARG_MENU_KEY, menuKey)
        browseTabFragment.arguments = args
        switchToFragment(browseTabFragment, displayAttributes.isOverlay)
    }

    private fun switchToBrowse() {
        switchToBrowse(DisplayAttributes.standard())
    }

    private fun switchToBrowse(tag: Tag?) {
        switchToBrowse(tag, DisplayAttributes.standard())
    }

    /**
     * isTag is set even for a null tag, in which case no tagName is put and the menu key is built
     * from an empty name.
     */
    private fun switchToBrowse(tag: Tag?, displayAttributes: DisplayAttributes) {
        val menuKey = HeroImageUtils.menuKeyFor(HeroImageScreen.TAG, tag?.getName() ?: "", application)
        val browseTabFragment = BrowseFragment()
        val args = Bundle()
        args.putBoolean("isTag", true)
        if (tag != null) {
            args.putString("tagName", tag.getName())
        }
        args.putParcelable(BrowseFragment.ARG_DISPLAY_ATTRIBUTES, displayAttributes)
        args.putString(BrowseFragment.ARG_MENU_KEY, menuKey)
        browseTabFragment.arguments = args
        switchToFragment(browseTabFragment, displayAttributes.isOverlay)
    }

    /**
     * Signed out shows the login-check dialog and returns false; signed in returns true with no
     * dialog. The consumer is read again for the return value.
     */
    override fun onScreenResourceForwardingToFlypayIfLoggedIn(): Boolean {
        if (application.getConsumer() == null) {
            showNotLoggedInDialog(notLoggedInDialogListener, R.string.EE_LOGIN_CHECK_MESSAGE)
        }
        return application.getConsumer() != null
    }

    fun onPromotionFragmentShowNotLoggedInDialog(listener: ConfirmationListener?) {
        showNotLoggedInDialog(listener, R.string.EE_LOGIN_CHECK_MESSAGE)
    }

    /**
     * Returns the activity passed to the constructor.
     */
    fun getActivity(): WhiteLabelMainActivity {
        return activity
    }

    /**
     * Must run before any navigation that forwards a hero or resource.
     */
    fun setScreenResourceForwardingHandler(screenResourceForwardingHandler: ScreenResourceForwarder) {
        this.screenResourceForwardingHandler = screenResourceForwardingHandler
    }

    /**
     * Signed out shows the not-logged-in dialog with its own message instead of opening charging.
     */
    override fun onScreenResourceForwardingToCharge() {
        if (application.getConsumer() != null) {
            activity.openCharging()
        } else {
            showNotLoggedInDialog(notLoggedInDialogListener, R.string.EE_POWERMAT_UNREGISTERED_MESSAGE)
        }
    }

    /**
     * Signed in, the code completes verification through the SDK and mVerifyUserCompletionListener
     * hides progress and toasts the result; signed out, the dialog shows the not-authorized
     * message.
     */
    override fun onScreenResourceForwardingToUserVerification(code: String?) {
        if (application.getConsumer() != null) {
            application.sdk.verifyConsumer(mVerifyUserCompletionListener, ConsumerVerification.complete(code))
        } else {
            showNotLoggedInDialog(notLoggedInDialogListener, R.string.EE_SMS_VALIDATION_FAIL_NOT_AUTHORIZED)
        }
    }

    /**
     * The bottom menu is told to select the item instead of the item being opened here.
     */
    override fun onScreenResourceForwardingAsMenuClick(menuItem: HeroImage) {
        activity.bottomMenuOrDefault.selectHero(menuItem)
    }

    override fun onScreenResourceForwardingFailed() {
        Timber.d("onScreenResourceForwardingFailed")
    }

    override fun onScreenResourceForwardingStarted() {
    }

    /**
     * attributes must be non-null.
     */
    override fun onScreenResourceForwardingToWallet(attributes: DisplayAttributes?) {
        switchToMyStuff(attributes!!)
    }

    override fun onScreenResourceForwardingToBrowse() {
        switchToBrowse()
    }

    override fun onScreenResourceForwardingToBrowseTag(tag: Tag?) {
        switchToBrowse(tag)
    }

    override fun onScreenResourceForwardingToInvite() {
        switchToInvite()
    }

    override fun onScreenResourceForwardingToHome() {
        switchToTiles()
    }

    /**
     * A URL ending in .pdf, matched case-sensitively, goes to an external viewer; any other opens
     * in a web view with sso as given and navigation events expected. url must be non-null.
     */
    override fun onScreenResourceForwardingToWebView(title: String?, url: String?, sso: Boolean, attributes: DisplayAttributes?) {
        if (url!!.endsWith(".pdf")) {
            showPdf(url)
        } else {
            showWebView(title, url, true, sso, attributes)
        }
    }

    /**
     * A view intent for the URL is aimed at the main Facebook package, then at the lite package if
     * the first has no handler. If neither resolves, the main package's version and enabled state
     * are read, and at or above the version threshold the facewebmodal form is tried; an intent
     * that still does not resolve becomes null. Example: with no Facebook app installed,
     * getPackageInfo throws, the catch logs it, the lite-package intent stays set, startActivity
     * throws ActivityNotFoundException and the page opens in a web view.
     */
    override fun onScreenResourceForwardingToFacebook(title: String?, url: String?, attributes: DisplayAttributes?) {
        val context: Context = application
        var fbIntent: Intent? = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        fbIntent!!.setPackage("com.facebook.katana")
        if (context.packageManager.queryIntentActivities(fbIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            fbIntent.setPackage("com.facebook.lite")
            if (context.packageManager.queryIntentActivities(fbIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                try {
                    val info: PackageInfo = context.packageManager.getPackageInfo("com.facebook.katana", 0)
                    val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
                    if (info.versionCode >= 3002850 && applicationInfo.enabled) {
                        fbIntent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=$url"))
                        fbIntent.setPackage("com.facebook.katana")
                    }
                    if (context.packageManager.queryIntentActivities(fbIntent!!, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                        fbIntent = null
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Was not able to create valid facebook start intent")
                }
            }
        }

        if (fbIntent != null) {
            try {
                activity.startActivity(fbIntent)
            } catch (e: ActivityNotFoundException) {
                // The fallback passes the URL through StringUtils.toWebUrl and builds the menu key
                // for the Facebook screen.
                showWebView(title, StringUtils.toWebUrl(url), true, false, attributes, HeroImageScreen.FACEBOOK)
            }
        } else {
            showWebView(title, StringUtils.toWebUrl(url), true, false, attributes, HeroImageScreen.FACEBOOK)
        }
    }

    /**
     * Only http and https URLs are mapped to the app's scheme: a path of three segments, such as
     * user/status/123, becomes a status link with the third segment as its id, and any other
     * non-empty path uses the first segment as the screen name. Other URLs, empty paths and launch
     * failures open the original URL in a web view with the Twitter menu key.
     */
    override fun onScreenResourceForwardingToTwitter(title: String?, url: String?, attributes: DisplayAttributes?) {
        var twitterIntent: Intent? = null
        try {
            if (url!!.startsWith("https://") || url.startsWith("http://")) {
                val pathSegments = Uri.parse(url).pathSegments
                Timber.d("Twitter uri path segments:$pathSegments")
                if (!pathSegments.isEmpty()) {
                    if (pathSegments.size == 3) {
                        val twitterUri = Uri.parse("twitter://status?status_id=" +
                                pathSegments[2])
                        twitterIntent = Intent(Intent.ACTION_VIEW, twitterUri)
                    } else {
                        val twitterUri = Uri.parse("twitter://user?screen_name=" +
                                pathSegments[0])
                        twitterIntent = Intent(Intent.ACTION_VIEW, twitterUri)
                    }
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Was not able to launch in facebook")
        }

        if (twitterIntent != null) {
            Timber.d("Starting activity with twitter url:$url")
            try {
                activity.startActivity(twitterIntent)
            } catch (ex: Exception) {
                Timber.e(ex, "Could not launch twitter url, no app installed?")
                showWebView(title, url, true, false, attributes,
                        HeroImageScreen.TWITTER)
            }

        } else {
            showWebView(title, url, true, false, attributes,
                    HeroImageScreen.TWITTER)
        }
    }

    /**
     * An http or https URL with a path is rebuilt on the Instagram host from its first segment
     * alone and aimed at the Instagram package, so deeper segments are dropped; a path of
     * name/p/xyz becomes a link to name. Without an intent, or when starting it fails, the
     * original URL opens in a web view.
     */
    override fun onScreenResourceForwardingToInstagram(title: String?, url: String?, attributes: DisplayAttributes?) {
        var instagramIntent: Intent? = null
        try {
            if (url!!.startsWith("https://") || url.startsWith("http://")) {
                val pathSegments = Uri.parse(url).pathSegments
                if (!pathSegments.isEmpty()) {
                    val instagramUri = Uri.parse("https://www.instagram.com/" +
                            pathSegments[0])
                    instagramIntent = Intent(Intent.ACTION_VIEW, instagramUri)
                    instagramIntent!!.setPackage("com.instagram.android")
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Was not able to launch in instagram")
        }

        if (instagramIntent != null) {
            Timber.d("Starting activity with instagram url:$url")
            try {
                activity.startActivity(instagramIntent)
            } catch (ex: Exception) {
                Timber.e(ex, "Could not launch instagram url, no app installed?")
                showWebView(title, url, true, false, attributes)
            }

        } else {
            showWebView(title, url, true, false, attributes)
        }
    }

    override fun onScreenResourceForwardingToLoyalty(detail: DisplayableCard?, attributes: DisplayAttributes?) {
        switchToPodifiResourceDisplayableDetail(detail!!, null, attributes!!)
    }

    /**
     * Only offers have a transaction id; other cards, and offers without one, give null. item is
     * cast to Offer only after isOffer() is true.
     */
    fun getTransactionId(displayable: DisplayableCard): String? {
        var transactionID: String? = null
        if (displayable.isOffer()) {
            val offer = displayable.item as Offer
            transactionID = offer.transactionId
        }

        return transactionID
    }

    override fun onScreenResourceForwardingToOfferView(detail: DisplayableCard?, attributes: DisplayAttributes?) {
        switchToPodifiResourceDisplayableDetail(detail!!, null, attributes!!)
    }

    override fun onScreenResourceForwardingToSite(site: DisplayableCard?, attributes: DisplayAttributes?) {
        switchToSiteDetail(site!!, null, false, false, attributes!!)
    }

    override fun onScreenResourceForwardingToSiteLocator(attributes: DisplayAttributes?) {
        switchToSiteLocator(attributes!!)
    }

    /**
     * Loyalty cards open the points screen for POINT schemes and the loyalty detail otherwise;
     * offers open with the given code; sites go to switchToSiteDetail; any other card opens
     * nothing. Each menu key is built from the card's resource key, and placement follows the
     * attributes' overlay flag.
     */
    private fun switchToPodifiResourceDisplayableDetail(displayable: DisplayableCard, code: String?, attributes: DisplayAttributes) {
        if (displayable.isLoyalty()) {
            if ((displayable.item as LoyaltyScheme).type == LoyaltyScheme.Type.POINT) {
                switchToFragment(PointsDetailFragment.newInstance(displayable, null, attributes,
                        HeroImageUtils.menuKeyFor(HeroImageScreen.POINT, displayable.resourceKey(), application)), attributes.isOverlay)
            } else {
                switchToFragment(LoyaltyDetailFragment.newInstance(displayable, null, attributes,
                        HeroImageUtils.menuKeyFor(HeroImageScreen.LOYALTY, displayable.resourceKey(), application)), attributes.isOverlay)
            }
        } else if (displayable.isOffer()) {
            switchToFragment(OfferDetailFragment.newInstance(displayable, code, null, attributes,
                    HeroImageUtils.menuKeyFor(HeroImageScreen.OFFER, displayable.resourceKey(), application)), attributes.isOverlay)
        } else if (displayable.isSite()) {
            switchToSiteDetail(displayable, null, false, false, attributes)
        }
    }

    /**
     * 40% of the display height in pixels, truncated to an Int. Example: a display 2400 pixels
     * tall gives 960.
     */
    fun collapsedSheetHeight(): Int {
        return (UiHelper.getDisplaySize(application.getApplicationContext()).y * 0.4f).toInt()
    }

    /**
     * True adds the fragment over the current screen in the added container, false replaces the
     * main content; an existing entry may be resumed, and transitions are allowed, though they
     * only take effect when replacing.
     */
    fun switchToFragment(fragment: Fragment?, rollup: Boolean) {
        switchToFragment(fragment, !rollup, true, true)
    }

    /**
     * Same as the four-argument form with transitions allowed.
     */
    private fun switchToFragment(fragment: Fragment?, replace: Boolean, resumeIfExists: Boolean) {
        switchToFragment(fragment, replace, resumeIfExists, true)
    }

    /**
     * Always replaces the main content and resumes existing entries; rollup here only turns
     * transitions on or off.
     */
    fun switchToFragmentReplace(fragment: Fragment?, rollup: Boolean) {
        switchToFragment(fragment, true, true, rollup)
    }

    /**
     * The class simple name, matching the tag and back stack name that switchToFragment gives
     * every fragment.
     */
    private fun getBackStackTag(fragment: Fragment): String {
        return fragment.javaClass.simpleName
    }

    /**
     * Scans from the bottom of the stack for an entry with this name and pops to it immediately,
     * including it when inclusive; nothing is popped when no entry matches, and a null name never
     * matches. The return value reports the match even when the pop itself threw.
     */
    private fun popStackToFragment(name: String?, inclusive: Boolean): Boolean {
        Timber.d("Popping to fragment:$name")

        var foundFragment = false
        var entry: FragmentManager.BackStackEntry
        var index = 0
        val upBound = manager.backStackEntryCount
        while (index < upBound) {
            entry = manager.getBackStackEntryAt(index)
            Timber.v("Back stack entry:$entry name:${entry.name}")
            if (entry.name != null && entry.name == name) {
                foundFragment = true
                break
            }
            index++
        }

        if (foundFragment) {
            Timber.d("Popping immediately to the:" + name)
            try {
                Timber.d("Popped:" + manager.popBackStackImmediate(name, if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0))
            } catch (ex: Exception) {
                Timber.e(ex, "Caught throwable")
            }

            Timber.d("Popped!")
        }
        return foundFragment
    }

    /**
     * Without a selected menu hero, or on an empty stack, the target is the feed or tile class
     * name; with one, it is the bottom entry's name, so the inclusive pop empties the stack when
     * that name is not repeated higher up. Example: HeroImagesFragment, WalletListFragment with a
     * selected hero pops both.
     */
    private fun popStackToHome() {
        val feedClass = if (application.appCache.configuration.isFeedEnabled()) FeedFragment::class.java else HeroImagesFragment::class.java
        val defaultFragmentName = feedClass.simpleName

        val firstMenuItem = activity.bottomMenuOrDefault.getSelectedHero()

        var name: String? = defaultFragmentName
        if (firstMenuItem != null && manager.backStackEntryCount > 0) {
            val fragmentEntry = manager.getBackStackEntryAt(0)
            name = fragmentEntry.name
        }
        popStackToFragment(name, true)
    }

    /**
     * Core transaction; fragment must be non-null. The tag and the back stack name are both the
     * class simple name, so a later call for the same class finds this entry.
     */
    private fun switchToFragment(
                         fragment: Fragment?, replace: Boolean, resumeIfExists: Boolean,
                         useTransitions: Boolean) {
        Timber.i(("Switching to fragment:" + fragment!!.javaClass.simpleName + " replace:"
                + replace + " resume if exists:" + resumeIfExists))

        val fragmentName = fragment.javaClass.simpleName
        try {
            // The loop records whether any entry has this name and leaves name holding the top
            // entry's name.
            if (resumeIfExists) {
                val fragmentCount = manager.backStackEntryCount
                var foundFragment = false
                var name: String? = null
                var i = 0
                while (i < fragmentCount) {
                    name = manager.getBackStackEntryAt(i).name
                    if (fragmentName == name) {
                        foundFragment = true
                    }
                    i++
                }

                // Stays put when this class is on the stack and is the only entry or the top one,
                // unless RegisterFragment.isOpen is true. Otherwise it pops back through its
                // entry: with HeroImagesFragment, WalletListFragment, SiteDetailFragment and the
                // wallet requested, both upper entries go before the new wallet is committed. The
                // pop is queued ahead of the transaction below, so it runs first.
                if (foundFragment && (fragmentCount == 1 || fragmentName == name)
                        && !RegisterFragment.isOpen) {
                    Timber.v("Back stack has selection as last item, not making a transition")
                    return
                } else if (foundFragment && fragmentCount > 1) {
                    Timber.v("Popping stack to : %s inclusive! (count: %s)", fragmentName,
                            fragmentCount)
                    manager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
            Timber.v("Stack after popping count:" + manager.backStackEntryCount)

            val transaction = manager.beginTransaction()
            // Reordering lets the fragment manager optimise the queued pop and this transaction
            // together.
            transaction.setReorderingAllowed(true)

            // Fade animations and the shared element transition only apply when replacing;
            // overlays are added without them, and a failure while setting them up is logged and
            // the switch goes on.
            if (useTransitions && replace) {
                Timber.v("Setting transitions...")
                try {
                    transaction.setCustomAnimations(R.anim.custom_fade_in, R.anim.custom_fade_out, 0, 0)
                    fragment.allowEnterTransitionOverlap = true
                    fragment.allowReturnTransitionOverlap = true
                    fragment.sharedElementEnterTransition = activity.getListExpandTransition()
                } catch (ex: Exception) {
                    Timber.i("Exception caught while setting up transitions: $ex")
                }

            }

            // Before replacing, screens in the added container are popped so they do not remain
            // over the new main screen.
            if (replace) {
                removeAddedFragments()
                transaction.replace(R.id.fragment_container, fragment,
                        fragmentName)
            } else {
                transaction.add(R.id.added_fragment_container,
                        fragment, fragmentName)
            }

            transaction.addToBackStack(fragmentName)
            transaction.commit()
            // Each screen switched to is reported as a screen view (unmapped screens are skipped).
            val screenType = AnalyticsTracker.ScreenType.fromClassName(fragmentName)
            // The fragment's arguments go along with the screen view, followed by the
            // activity-level screen log.
            application.appEvents.logScreen(screenType, fragment.arguments)
            application.appEvents.logActivityScreen(activity, screenType)
        } catch (ex: IllegalStateException) {
            Timber.w(ex, "Failed to switch to fragment due to illegal state")
        }

    }

    /**
     * The update-available dialog can be closed by touching outside and leaves other dialogs; its
     * button opens the store page.
     */
    override fun showAppUpdateAvailableDialog(context: Context) {
        val title = StringUtils.getString(context, R.string.EE_APP_UPDATE_AVAILABLE_TITLE)
        val message = StringUtils.getString(context, R.string.EE_APP_UPDATE_AVAILABLE_TEXT)
        val positiveActionTitle = StringUtils.getString(context, R.string.EE_APP_UPDATE_AVAILABLE_BUTTON)
        val listener = AlertListener { switchToAppStore(context) }
        showSingleChoiceDialog(listener, title, message, positiveActionTitle, true, false, DialogKind.APP_UPDATE_AVAILABLE)
    }

    /**
     * The required-update dialog cannot be closed by touching outside and removes every other
     * tracked dialog first; its only button opens the store page.
     */
    override fun showAppUpdateRequiredDialog(context: Context) {

        val title = StringUtils.getString(context, R.string.EE_APP_UPDATE_REQUIRED_TITLE)
        val message = StringUtils.getString(context, R.string.EE_APP_UPDATE_REQUIRED_TEXT)
        val positiveActionTitle = StringUtils.getString(context, R.string.EE_APP_UPDATE_REQUIRED_BUTTON)
        val listener = AlertListener { switchToAppStore(context) }
        showSingleChoiceDialog(listener, title, message, positiveActionTitle, false, true, DialogKind.APP_UPDATE_REQUIRED)
    }

    private fun showWebView(title: String?, url: String?, sso: Boolean, expectNavigationEvents: Boolean, attributes: DisplayAttributes?) {
        showWebView(title, url, sso, expectNavigationEvents, attributes, HeroImageScreen.WEB)
    }

    /**
     * Attributes asking for a browser tab use a custom tab; otherwise the in-app web view opens,
     * with screenForFullscreen choosing the menu key's screen.
     */
    private fun showWebView(title: String?, url: String?, sso: Boolean, expectNavigationEvents: Boolean, attributes: DisplayAttributes?, screenForFullscreen: HeroImageScreen) {
        if (attributes != null && attributes.openInBrowserTab) {
            showCustomTabsWebView(title, url, sso, expectNavigationEvents, attributes)
        } else {
            showStandardWebView(title, url, sso, expectNavigationEvents, attributes, screenForFullscreen)
        }
    }

    /**
     * Toolbar colors come from the configured theme's primary and accent colors along with the
     * title. A launch that returns false or throws falls back to the in-app web view with the web
     * screen's menu key.
     */
    private fun showCustomTabsWebView(title: String?, url: String?, sso: Boolean?, expectNavigationEvents: Boolean?, attributes: DisplayAttributes?) {
        val primaryColor = (activity.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder.getColour(ThemeHolder.ThemeColor.primary)
        val accentColor = (activity.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder.getColour(ThemeHolder.ThemeColor.accent)

        val colors = CustomTabColors(primaryColor, accentColor, title)
        val intentFactory = CustomTabsIntentFactory()

        var launched = false

        val launcher = CustomTabLauncher()
        try {
            launched = launcher.launch(activity, Uri.parse(url), intentFactory.createCustomTabsIntent(activity, colors))
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to launch custom tab")
        }

        if (!launched) {
            showStandardWebView(title, url, sso, expectNavigationEvents, attributes)
        }
    }

    private fun showStandardWebView(title: String?, url: String?, sso: Boolean?, expectNavigationEvents: Boolean?, attributes: DisplayAttributes?) {
        showStandardWebView(title, url, sso, expectNavigationEvents, attributes, HeroImageScreen.WEB)
    }

    /**
     * Only non-null values become arguments. replaceContent decides between replacing the main
     * content and adding over it, and resumeIfExists is false, so each page opens as a new entry
     * even when a web view is already on the stack.
     */
    private fun showStandardWebView(title: String?, url: String?, sso: Boolean?, expectNavigationEvents: Boolean?, attributes: DisplayAttributes?, screenForFullscreenWebView: HeroImageScreen) {
        val webViewInfoFragment = WebViewInfoFragment()
        val bundle = Bundle()
        if (title != null) {
            bundle.putString(WebViewInfoFragment.ARG_TITLE, title)
        }
        if (url != null) {
            bundle.putString(WebViewInfoFragment.ARG_URL, url)
        }
        if (sso != null) {
            bundle.putBoolean(WebViewInfoFragment.ARG_SSO, sso)
        }
        if (expectNavigationEvents != null) {
            bundle.putBoolean(WebViewInfoFragment.ARG_EXPECT_NAVIGATION_EVENTS, expectNavigationEvents)
        }
        bundle.putParcelable(WebViewInfoFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
        webViewInfoFragment.arguments = bundle
        webViewInfoFragment.menuKey = HeroImageUtils.menuKeyFor(screenForFullscreenWebView, url, application)
        switchToFragment(webViewInfoFragment, attributes!!.replaceContent, false)
    }

    override fun showAlert(title: String?, message: String?, button: String?) {
        showSingleChoiceDialog(null, title, message, button, true)
    }

    /**
     * A kind's name is the type tag the dialog manager checks to tell whether a dialog of the same
     * kind is already showing.
     */
    enum class DialogKind {
        LOCATION_NOT_AVAILABLE,
        ACCOUNT_UPDATE_REQUIRED,
        APP_UPDATE_REQUIRED,
        APP_UPDATE_AVAILABLE,
        CHOOSE_FAVORITE_SITE,
        BACKGROUND_LOCATION_RATIONALE,
        POST_NOTIFICATIONS_RATIONALE,
        ACCOUNT_LOGIN
    }

    /**
     * Single-choice dialog with no kind, leaving other dialogs in place.
     */
    private fun showSingleChoiceDialog(listener: AlertListener?, title: String?, message: String?, positiveActionTitle: String?, closeOnTouchOutside: Boolean) {
        showSingleChoiceDialog(listener, title, message, positiveActionTitle, closeOnTouchOutside, false)
    }

    private fun showSingleChoiceDialog(listener: AlertListener?, title: String?, message: String?, positiveActionTitle: String?, closeOnTouchOutside: Boolean, ignoreDuplicate: Boolean) {
        showSingleChoiceDialog(listener, title, message, positiveActionTitle, closeOnTouchOutside, ignoreDuplicate, null)
    }

    /**
     * A dialog the manager reports as showing for this type tag makes the call a no-op.
     * ignoreDuplicate removes every dialog the manager tracks before this one is added. The dialog
     * is posted to the manager's activity UI handler, only while that activity exists and is not
     * finishing, and failures while posting are logged.
     */
    override fun showSingleChoiceDialog(successListener: AlertListener?, title: String?, message: String?, positiveActionTitle: String?, closeOnTouchOutside: Boolean, ignoreDuplicate: Boolean, dialogKind: DialogKind?) {
        val typeTag = dialogKind?.name
        if (dialogManager.isDialogShowing(typeTag, closeOnTouchOutside)) {
            Timber.w("Already showing dialog for %s : %s", title, message)
            return
        }
        if (ignoreDuplicate) {
            for (tag in dialogManager.dialogTags) {
                dialogManager.removeDialog(tag)
            }
        }
        val dialogActivity = dialogManager.activity
        if (dialogActivity != null && !dialogActivity.isFinishing) {
            try {
                dialogManager.activity.uiHandler().post(AlertDialogTask(dialogManager, successListener, title, message, positiveActionTitle, closeOnTouchOutside, typeTag))
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to single choice dialog alert")
            }
        }
    }

    /**
     * The dialog has an empty title. messageId is the message resource.
     */
    private fun showNotLoggedInDialog(listener: ConfirmationListener?, messageId: Int) {
        // Cancel and login-check buttons; the caller's listener handles both.
        showMultipleChoiceDialog(listener, "", StringUtils.getString(application, messageId),
                StringUtils.getString(application, R.string.EE_SET_PASSWORD_CANCEL_BUTTON),
                StringUtils.getString(application, R.string.EE_LOGIN_CHECK_BUTTON),
                true)
    }

    /**
     * The form is built for the current consumer with its second argument true and opens only from
     * the mandatory dialog's button.
     */
    override fun showAccountUpdateRequiredDialogForFacebookLogin() {
        val fragment = RegisterFragment.forFacebook(application.getConsumer(), true, null)
        showAccountUpdateRequiredDialogInstance(fragment)
    }

    override fun showAccountUpdateRequiredDialogForGoogleLogin() {
        val fragment = RegisterFragment.forGoogle(application.getConsumer(), true)
        showAccountUpdateRequiredDialogInstance(fragment)
    }

    /**
     * The account tab is selected before the screen replaces the main content with transitions.
     */
    private fun switchAccountCheckLoginReplace(accountFragment: Fragment) {
        updateMenuForAccount()
        switchToFragmentReplace(accountFragment, true)
    }

    private fun openAccountUpdateFragment(registerFragment: RegisterFragment) {
        // The locked card has done its part once the form it asks for is open.
        (dialogManager.currentDialog as? app.screens.LowerNotificationCardFragment)?.dismiss()
        switchToFragmentReplace(registerFragment, true)
    }

    /**
     * Ascending by the order field.
     */
    private fun compareMenuOrder(menuItem1: HeroImage, menuItem2: HeroImage): Int {
        return menuItem1.order.compareTo(menuItem2.order)
    }

    /**
     * The bottom menu's selected hero wins; otherwise a sorted copy of the cached menu items gives
     * the lowest order, leaving the cache's list untouched. Example: orders 3, 1, 2 pick the item
     * with order 1. No items gives null.
     */
    private fun findFirstMenuItem(): HeroImage? {
        val selectedHero = activity.bottomMenuOrDefault.getSelectedHero()
        var firstMenuItem = selectedHero

        if (firstMenuItem == null) {
            val menuItems = application.appCache.menuItems()
            val menuItemsList = ArrayList(menuItems)
            if (!menuItemsList.isEmpty()) {
                Collections.sort(menuItemsList) { menuItem1, menuItem2 -> compareMenuOrder(menuItem1, menuItem2) }
                firstMenuItem = menuItemsList[0]
            }
        }
        return firstMenuItem
    }

    /**
     * When no menu item is known yet, the calling thread waits up to five seconds on the
     * application's search latch and then looks again, showing home with whatever it finds; null
     * leads to the feed or tile screen. An interrupt ends the wait early and restores the thread's
     * interrupt flag.
     */
    override fun showHome(rollup: Boolean) {
        val landingContentMenuItem = findFirstMenuItem()
        if (landingContentMenuItem != null) {
            switchToHome(landingContentMenuItem, rollup)
        } else {
            try {
                if (!application.searchLatch.await(5, TimeUnit.SECONDS)) {
                    Timber.w("Waited for search results to show home, but timed out")
                }
            } catch (ex: InterruptedException) {
                Thread.currentThread().interrupt()
            }

            val inServiceLandingContentMenuItem = findFirstMenuItem()
            switchToHome(inServiceLandingContentMenuItem, rollup)
        }
    }

    /**
     * The NAVIGATE action is logged first, and site must be non-null. A geo URI with the
     * coordinates, repeated as the query and followed by the card's name in parentheses, opens
     * only if some app handles it; otherwise nothing happens. Example: latitude 10.0, longitude
     * 20.0 and name X give geo:10.0,20.0?q=10.0,20.0(X).
     */
    private fun showNavigateToSite(site: Site?) {
        val item = DisplayableCard.fromSite(site)
        application.appEvents.logAction(AnalyticsTracker.AnalyticsEvent.NAVIGATE, item)
        val location = site!!.location
        if (location != null) {
            val pm = application.packageManager
            val source = if (item != null) "(" + item.name + ")" else ""
            val gmmIntentUri = Uri.parse("geo:" + location.latitude + "," + location.longitude + "?q=" + location.latitude
                    + "," + location.longitude + source)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            val activities = pm.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY)
            if (!activities.isEmpty()) {
                activity.startActivity(mapIntent)
            }
        }
    }

    /**
     * Nothing happens while a dialog with this label is present. When the configuration requires
     * the site attribute the dialog is not cancelable and has no Close button. The list holds the
     * default editor items followed by the sites, and the dialog is only shown to a signed-in user
     * with at least one site.
     */
    private fun showFavoriteSiteList(favoriteSites: List<Site>) {
        if (activity.supportFragmentManager.findFragmentByTag(DIALOG_LABEL_CHOOSE_FAVORITE_SITE) == null) {
            val favoriteSiteSet = if (application.appCache.hasConfiguration()) application.appCache.configuration.requiredAttributes().contains("site") else false
            val args = Bundle()
            val contents = ArrayList<SelectOption>()
            val selected = ArrayList<SelectOption>()
            contents.addAll(DefaultLists.editorItems)
            args.putInt("items_before_editor", 12)
            args.putString("dialog_type", DialogType.SELECT.name)
            args.putString("dialog_title", StringUtils.getString(application, R.string.EE_POPUP_ALERT_TITLE))

            args.putString("dialog_message", StringUtils.getString(application, R.string.EE_POPUP_ALERT_TEXT))

            contents.addAll(ListItems.fromSites(application, favoriteSites))
            args.putString("dialog_action_primary", StringUtils.getString(application,
                    R.string.EE_ACTION_TITLE_SELECT))
            args.putString("dialog_selection_mode", "SELECT_ROW")
            val cancelable = !favoriteSiteSet
            args.putString("dialog_label", DIALOG_LABEL_CHOOSE_FAVORITE_SITE)

            if (!favoriteSiteSet) {
                args.putString("dialog_action_secondary",
                        StringUtils.getString(application, R.string.EE_DIALOG_CLOSE))
            }

            if (!favoriteSites.isEmpty() && application.getConsumer() != null) {
                val frag = ListDialogFragment()
                frag.setCancelable(cancelable)
                args.putParcelableArrayList("list_contents",
                        ArrayList(contents))
                args.putParcelableArrayList("list_contents_selected",
                        ArrayList(selected))
                // The arguments are a copy of the bundle; showNow commits at once, so the tag
                // lookup at the top finds the dialog on the next call.
                frag.arguments = Bundle(args)
                frag.showNow(activity.supportFragmentManager, DIALOG_LABEL_CHOOSE_FAVORITE_SITE)

            }
        }
    }

    /**
     * Only site cards build a fragment, carrying the code, both code-entry flags, the attributes
     * and the location menu key. showOnTop adds it over the current screen; otherwise it replaces
     * the main content, resuming an existing entry.
     */
    private fun switchToSiteDetail(displayable: DisplayableCard, codeSKU: String?,
                                   codeEntryRequested: Boolean, shouldFocusCodeEntry: Boolean, attributes: DisplayAttributes) {
        val menuKey = HeroImageUtils.menuKeyFor(HeroImageScreen.LOCATION, displayable.resourceKey(), application)
        var fragment: Fragment? = null

        if (displayable.isSite()) {
            fragment = SiteDetailFragment()
            val args = Bundle()
            val siteBundle = CardArguments.toBundle(displayable)
            args.putBundle(SiteDetailFragment.ARG_SITE, siteBundle)
            args.putString(SiteDetailFragment.ARG_CODE, codeSKU)
            args.putBoolean(SiteDetailFragment.ARG_CODE_ENTRY_REQUESTED, codeEntryRequested)
            args.putBoolean(SiteDetailFragment.ARG_FOCUS_CODE_ENTRY, shouldFocusCodeEntry)
            args.putParcelable(SiteDetailFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
            // A sheet that peeks (a map pin's site) is the sliding panel; full-height sheets show whole.
            args.putBoolean(SiteDetailFragment.SLIDING_FORMAT, attributes.isBottomSheet && !attributes.fullHeight)
            args.putString(SiteDetailFragment.ARG_MENU_KEY, menuKey)
            fragment.arguments = args
        }
        switchToFragment(fragment, !attributes.showOnTop, true)
    }

    /**
     * Signed in, the promo screen gets the code, the attributes and the promotion menu key, and is
     * placed by the attributes' overlay flag; signed out, the login-check dialog is shown.
     */
    override fun onScreenResourceForwardingToPromotion(promotionCode: String?, attributes: DisplayAttributes?) {
        if (application.getConsumer() != null) {
            val menuKey = HeroImageUtils.menuKey(HeroImageScreen.PROMOTION, application)
            val promoCodeFragment = PromoCodeFragment()
            val args = Bundle()
            args.putString(PromoCodeFragment.ARG_PROMOTION_CODE, promotionCode)
            args.putParcelable(PromoCodeFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
            args.putString(PromoCodeFragment.ARG_MENU_KEY, menuKey)
            promoCodeFragment.arguments = args
            switchToFragment(promoCodeFragment, attributes!!.isOverlay)
        } else {
            onPromotionFragmentShowNotLoggedInDialog(notLoggedInDialogListener)
        }
    }

    /**
     * Returns whether the forwarder handled the hero.
     */
    private fun onHandleHeroClicked(menuItem: HeroImage, displayAttributes: DisplayAttributes): Boolean {
        Timber.d("Handling hero clicked: %s", menuItem)
        return screenResourceForwardingHandler.forward(menuItem, displayAttributes)
    }

    /**
     * Resolves the three resource ids against the application and shows a single-choice alert
     * without a listener that can be closed by touching outside.
     */
    fun showAlert(titleId: Int, messageId: Int, buttonId: Int) {
        showAlert(StringUtils.getString(application, titleId),
                StringUtils.getString(application, messageId),
                StringUtils.getString(application, buttonId))
    }

    /**
     * onSecondaryAction (the Close button) dismisses the dialog and clears the favorite.
     * onPrimaryAction (the Select button) saves the selected site, if any. onItemSelected records
     * the site whose key matches.
     */
    inner class FavoriteSiteDialogListener : ListDialogFragment.EmptyListener() {
        @JvmField
        var site: Site? = null

        override fun onSecondaryAction(dialog: ListDialogFragment) {
            dialog.dismiss()
            saveFavoriteSite(null)
        }

        override fun onPrimaryAction(dialog: ListDialogFragment) {
            if (site != null) {
                saveFavoriteSite(site)
            }
            dialog.dismiss()
        }

        override fun onItemSelected(dialog: ListDialogFragment, item: SelectOption) {
            val sites = application.appCache.sites()
            // Reset first, so a key that matches no cached site leaves no earlier choice behind.
            site = null
            for (option in sites) {
                if (option.siteKey == item.key) {
                    site = option
                    break
                }
            }
        }

        /**
         * Does nothing when signed out. Null removes site and siteName from the attributes, and
         * otherwise both are set. The updated consumer is sent with the consumer message handler.
         */
        fun saveFavoriteSite(favoriteSite: Site?) {
            val consumer = application.getConsumer()
            if (consumer != null) {
                val builder = Consumer.Builder(consumer)
                var attributes: MutableMap<String, String?>
                // A consumer without attributes gets a new map.
                if (consumer.attributes != null) {
                    attributes = consumer.attributes
                } else {
                    attributes = HashMap()
                }
                if (favoriteSite == null) {
                    attributes.remove("site")
                    attributes.remove("siteName")
                } else {
                    attributes["site"] = favoriteSite.getSiteKey()
                    attributes["siteName"] = favoriteSite.name
                }
                builder.setAttributes(attributes)
                val updatedConsumer = builder.build()
                application.sdk.updateConsumer(application.consumerMessageHandler, updatedConsumer)
            }
        }
    }

    companion object {
        /**
         * Label used both as the favorite-site dialog's fragment tag and as the name
         * dialogListenerFor matches.
         */
        private const val DIALOG_LABEL_CHOOSE_FAVORITE_SITE = "CHOOSE_FAVORITE_SITE"

        /** The result of a verification the navigator started (InviteCreateListener kind 1). */
        @JvmStatic
        fun handleVerifyMessage(navigator: WhiteLabelNavigator, message: VerifyConsumerMessage) {
            navigator.onVerifyUserMessage(message)
        }

        /** The result of the identity service logout (AccountMessageListener). */
        @JvmStatic
        fun handleAzureLogout(navigator: WhiteLabelNavigator, message: LogoutConsumerMessage) {
            navigator.handleAzureLogout(message)
        }

        /**
         * Null-aware equality: two nulls are equal, one null is not, otherwise the strings are
         * compared. Example: null and null give true, null and a give false, a and a give true.
         */
        @JvmStatic
        fun transactionIdEquals(first: String?, second: String?): Boolean {
            if (first == null && second == null) {
                return true
            }
            return !(first == null || second == null || first != second)
        }
    }
}
