/*
 * Joins the listener interfaces of the register, invite, hero image, welcome, browse, wallet list,
 * empty wallet, site locator, site detail, login and loyalty detail screens into one contract, so
 * one object can serve all of them. A screen can then cast its host callbacks to its own listener
 * type, as the points card's save button does. Members marked override restate inherited ones. The
 * rest add forwarding to screen resources, dialogs, progress, search, barcode results and sign-in
 * outcomes.
 */
package app.navigation

import android.content.Context
import android.view.View
import app.screens.BaseFragment
import app.screens.BrowseFragment
import app.screens.EmptyWalletFragment
import app.screens.HeroImagesFragment
import app.screens.ListDialogFragment
import app.screens.LoginFragment
import app.screens.LoyaltyDetailFragment
import app.screens.RegisterFragment
import app.screens.WalletListFragment
import app.screens.SiteDetailFragment
import app.screens.SiteLocatorFragment
import app.screens.WelcomeFragment
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.sdk.model.Consumer
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.Invite
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.RewardTier
import com.vallera.podifi.android.sdk.model.Site
import com.vallera.podifi.android.sdk.model.Tag
import model.ScreenResource

/**
 * What the screens, dialogs and the screen-resource forwarder ask of the app's navigation: open a
 * screen, show a dialog, react to a screen's button. [WhiteLabelNavigator] implements it for the
 * main activity.
 */
interface NavigatorCallbacks : RegisterFragment.RegisterListener, BaseFragment.InviteCallbacks, HeroImagesFragment.OnHeroClickListener,
        WelcomeFragment.WelcomeListener, BrowseFragment.BrowseTabActions, WalletListFragment.WalletItemListener, EmptyWalletFragment.EmptyWalletListener,
        SiteLocatorFragment.SiteDetailListener, SiteDetailFragment.SiteDetailListener, LoginFragment.LoginListener, LoyaltyDetailFragment.Listener {
    /**
     * customPrompt is a nullable Boolean, so implementers must handle null as well as true and
     * false.
     */
    fun onScreenResourceForwardingToWelcome(customPrompt: Boolean?)
    fun showNotLoggedInDialog()
    fun showWelcome(rollup: Boolean)
    fun showChooseFavoriteSiteDialog(context: Context, favoriteSites: List<Site>)
    fun showMembershipCard()
    /**
     * May return null, so callers must cope with a name that has no listener.
     */
    fun dialogListenerFor(name: String): ListDialogFragment.Listener?
    override fun onSiteDetailNavigateToSiteClicked(site: Site?)
    /**
     * The interface holds no state, so whether repeated showProgress calls stack before
     * hideProgress is up to the implementer.
     */
    fun showProgress(message: String)
    fun hideProgress()
    /**
     * searchText may be null, so an implementer must decide what a search without text does.
     */
    fun executeSearch(searchText: String?)
    /**
     * code may be null, so a scan that produced nothing still arrives here.
     */
    fun onBarcodeScanResult(code: String?)
    fun showAccountUpdateRequiredDialog()
    /**
     * An overload that takes a message id; the form without arguments leaves the text to the
     * implementer.
     */
    fun showNotLoggedInDialog(messageId: Int)
    fun switchToBarcodeScannerFragment()
    override fun onEmptyWalletGoToWelcomeClicked(attributes: DisplayAttributes)
    override fun onHeroClicked(menuItem: HeroImage, heroLogo: View?)
    /**
     * Every offer handler takes a nullable offer, so each one must handle a missing offer.
     */
    fun onOfferDetailSaveClicked(offer: Offer?)
    fun onOfferDetailDeleteClicked(offer: Offer?)
    fun onOfferDetailPodifiResourceDisplayableClicked(offer: Offer?, attributes: DisplayableCard?)
    override fun onSiteLocatorSiteDetailClicked(site: Site?, fromEntryShortcut: Boolean)
    override fun onBrowseTabItemClicked(item: DisplayableCard, view: View, grouping: String?)
    override fun onBrowseTabSaveClicked(item: DisplayableCard?)
    override fun onBrowseTabDeleteClicked(item: DisplayableCard?)
    override fun onMyStuffItemClicked(item: DisplayableCard, view: View)
    override fun onMyStuffItemDeleteClicked(item: DisplayableCard?)
    /**
     * Unlike most members here, both the site and the shortcut code are non-null.
     */
    fun onLoyaltyTrailMapViewSiteClicked(site: Site, shortcutCode: String)
    override fun onLoyaltyDetailPodifiResourceSiteDisplayableClicked(attributes: DisplayableCard?)
    /**
     * successListener may be null, so a reward can be collected with no one to notify.
     */
    override fun onLoyaltyDetailCollectLoyaltyRewardClicked(scheme: LoyaltyScheme?, tier: RewardTier?, successListener: ConfirmationListener?)
    override fun onLoyaltyDetailSaveClicked(scheme: LoyaltyScheme?)
    override fun onWelcomeTermsAndConditionsClicked()
    override fun onWelcomePrivacyPolicyClicked()
    override fun onSiteDetailBarcodeClicked()
    fun onWebViewInfoFragmentCloseButtonPressed()
    override fun onWelcomeLoginClicked()
    override fun onWelcomeRegisterClicked(view: View)
    /**
     * The listener may be null, but the resource is always given.
     */
    fun onScreenResourceForwardingShowDialog(listener: AlertListener?, resource: ScreenResource)
    fun onWhiteLabelMainActivityAzureTokenError()
    fun onWhiteLabelMainActivitySdkLogout()
    override fun onSiteDetailHeaderImageClicked()
    fun onFacebookLoginConfirmed()
    override fun onLoginComplete()
    /**
     * consumer may be null, so implementers must handle a sign-in that returns no consumer.
     */
    fun onGoogleSignInComplete(consumer: Consumer?)
    fun onGoogleSignInConfirmConsumerDeviceNotAllowed()
    override fun onLoginConfirmConsumerDeviceNotAllowed()
    /**
     * The consumer may be null, while the continuation uri is always present.
     */
    override fun onLoginFacebookLoginSuccess(consumer: Consumer?, continuationUri: String)
    fun onScreenResourceForwardingToSetPassword(token: String?)
    fun onSetPasswordCloseButtonPressed()
    override fun onLoginForgotPasswordClicked()
    override fun onSiteDetailDescriptionHeightObtained(height: Float)
    fun onMenuClick(menuItem: HeroImage): Boolean
    /**
     * Unlike the other forwarding members, this one returns a Boolean to its caller.
     */
    fun onScreenResourceForwardingToFlypayIfLoggedIn(): Boolean
    fun onScreenResourceForwardingToCharge()
    fun onScreenResourceForwardingToUserVerification(code: String?)
    fun onScreenResourceForwardingAsMenuClick(menuItem: HeroImage)
    fun onScreenResourceForwardingFailed()
    fun onScreenResourceForwardingStarted()
    fun onScreenResourceForwardingToWallet(attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToBrowse()
    fun onScreenResourceForwardingToBrowseTag(tag: Tag?)
    fun onScreenResourceForwardingToInvite()
    fun onScreenResourceForwardingToHome()
    /**
     * title, url and attributes may each be null, but the sso flag is always given.
     */
    fun onScreenResourceForwardingToWebView(title: String?, url: String?, sso: Boolean, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToFacebook(title: String?, url: String?, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToTwitter(title: String?, url: String?, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToInstagram(title: String?, url: String?, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToLoyalty(detail: DisplayableCard?, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToOfferView(detail: DisplayableCard?, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToSite(site: DisplayableCard?, attributes: DisplayAttributes?)
    fun onScreenResourceForwardingToSiteLocator(attributes: DisplayAttributes?)
    /**
     * This update dialog and the required one below take the context to show in, unlike the
     * account update dialogs.
     */
    fun showAppUpdateAvailableDialog(context: Context)
    fun showAppUpdateRequiredDialog(context: Context)
    fun showAlert(title: String?, message: String?, button: String?)
    /**
     * The two flags are plain Booleans, and dialogKind may be null; its type is nested in
     * WhiteLabelNavigator, which ties this contract to that class.
     */
    fun showSingleChoiceDialog(successListener: AlertListener?, title: String?, message: String?, positiveActionTitle: String?, closeOnTouchOutside: Boolean, ignoreDuplicate: Boolean, dialogKind: WhiteLabelNavigator.DialogKind?)
    fun showAccountUpdateRequiredDialogForFacebookLogin()
    fun showAccountUpdateRequiredDialogForGoogleLogin()
    /**
     * Takes the same rollup flag as showWelcome.
     */
    fun showHome(rollup: Boolean)
    fun onScreenResourceForwardingToPromotion(promotionCode: String?, attributes: DisplayAttributes?)
    /** Clears the back stack after a logout, so the start screen is shown afresh. */
    fun reset()
}
