/*
 * Sends analytics events to Firebase, to the Facebook app-events logger and, when one is set, to a
 * MessageSink. Each logging method builds one Bundle and passes that same bundle to every
 * destination, except logActivityScreen, which sends only to Firebase. Both loggers are created
 * lazily on first use. AnalyticsEvent supplies the event names, and ScreenType maps fragment class
 * names to screen names. logScreen then adjusts web and register screens based on their arguments
 * and adds resource fields for offer, scheme and site screens.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.imocarwash.belux.R
import com.vallera.podifi.android.sdk.model.Site
import app.screens.BrowseFragment
import app.screens.SearchBrowseFragment
import app.screens.ForgotPasswordFragment
import app.screens.HeroImagesFragment
import app.screens.LoginFragment
import app.screens.LoyaltyDetailFragment
import app.screens.OfferDetailFragment
import app.screens.RegisterFragment
import app.screens.SiteDetailFragment
import app.screens.SiteLocatorFragment
import app.screens.WalletListFragment
import app.screens.WebViewInfoFragment
import app.screens.WelcomeFragment
import events.MessageSink
import timber.log.Timber

class AnalyticsTracker(private val appContext: Context) {
    val firebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(appContext)
    }
    /**
     * Activation is attempted only when applicationContext is an Application. Any exception is
     * logged and swallowed, so the logger is still created and returned.
     */
    val facebookLogger by lazy {
        try {
            val context = appContext.applicationContext
            (context as? Application)?.let {
                AppEventsLogger.activateApp(
                    it,
                    null
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception thrown at AppEventsLogger.activateApp")
        }
        AppEventsLogger.newLogger(appContext)
    }
    /**
     * While this is null, events go only to Firebase and Facebook.
     */
    var messageSink: MessageSink? = null

    /** The monitoring agent's tracker, when one is configured. */
    var externalTracker: Any? = null

    /** Logs events to Firebase. */
    fun primaryLogger(): FirebaseAnalytics = firebaseAnalytics

    /** Logs events to the Facebook app events logger. */
    fun secondaryLogger(): EventLogger = object : EventLogger {
        override fun logEvent(name: String, params: Bundle) {
            facebookLogger.logEvent(name, params)
        }
    }

    interface EventLogger {
        fun logEvent(name: String, params: Bundle)
    }

    /**
     * A null value logs the event with an empty bundle. Otherwise the value is sent under "value",
     * e.g. trackEvent(SEARCH, "wash") sends {value=wash}.
     */
    fun trackEvent(event: AnalyticsEvent, value: String?) {
        if (value == null) logActionWithParams(event) else logActionWithParams(event, value)
    }

    /**
     * Most events use custom ee_ names, but RESOURCE_DELETED, RESOURCE_SAVED, SEARCH and SIGN_IN
     * reuse Firebase's predefined event constants.
     */
    enum class AnalyticsEvent(val eventName: String) {
        CALL("ee_call"),
        HERO_CLICKED("ee_hero"),
        MENU_CLICKED("ee_menu"),
        NAVIGATE("ee_navigate"),
        PUSH_SETTINGS_CHANGED("ee_push_settings"),
        LOCAL_PROMOTIONS_CHANGED("ee_local_promotions"),
        RESOURCE_DELETE("ee_delete"),
        RESOURCE_DELETED(FirebaseAnalytics.Event.REMOVE_FROM_CART),
        RESOURCE_SAVE("ee_save"),
        RESOURCE_SAVED(FirebaseAnalytics.Event.ADD_TO_CART),
        RESOURCE_ADD_TO_GOOGLE_WALLET("ee_google_wallet"),
        SEARCH(FirebaseAnalytics.Event.SEARCH),
        SIGN_IN(FirebaseAnalytics.Event.LOGIN),
        WEB("ee_web_view"),
        SCREEN("ee_screen"),
        LOGOUT("ee_logout"),
        STAMP_COLLECTED("ee_stamp_collected"),
        OFFER_USED("ee_offer_used"),
        NEW_OFFER("ee_new_offer"),
        NEW_STAMPCARD("ee_new_stampcard"),
        APP_SWITCHED("ee_app_switched"),
        PUSH_OPENED("ee_push_opened"),
        REGISTERED("ee_registered"),
        REGISTRATION_CANCELLED("ee_registration_cancelled")
    }

    /**
     * className is the lookup key used by fromClassName. PAY_AT_THE_TABLE, BAR_TAB and UNMAPPED
     * use literal strings instead of fragment names, so they match only when a caller passes
     * exactly that string.
     */
    enum class ScreenType(val className: String, val screenName: String) {
        HOME(HeroImagesFragment::class.java.simpleName, "home"),
        WELCOME(WelcomeFragment::class.java.simpleName, "welcome"),
        LOGIN(LoginFragment::class.java.simpleName, "login"),
        PASSWORD_RESET(ForgotPasswordFragment::class.java.simpleName, "passwordReset"),
        REGISTER(RegisterFragment::class.java.simpleName, "register"),
        EDIT_PROFILE(RegisterFragment::class.java.simpleName, "editProfile"),
        MAP(SiteLocatorFragment::class.java.simpleName, "map"),
        BROWSE(BrowseFragment::class.java.simpleName, "browse"),
        WALLET(WalletListFragment::class.java.simpleName, "wallet"),
        OFFER(OfferDetailFragment::class.java.simpleName, "offer"),
        SCHEME(LoyaltyDetailFragment::class.java.simpleName, "scheme"),
        SITE(SiteDetailFragment::class.java.simpleName, "site"),
        WEB(WebViewInfoFragment::class.java.simpleName, "web"),
        TERMS(WebViewInfoFragment::class.java.simpleName, "terms"),
        PRIVACY(WebViewInfoFragment::class.java.simpleName, "privacy"),
        PAY_AT_THE_TABLE("PAY_AT_THE_TABLE", "payAtTable"),
        BAR_TAB("BAR_TAB", "barTab"),
        UNMAPPED("UNMAPPED", "unMapped");

        companion object {
            private val screensByClassName: MutableMap<String, ScreenType> = HashMap()

            /**
             * Enum entries are all constructed before this block runs, so values() is complete
             * here.
             */
            init {
                for (screen: ScreenType in ScreenType.values()) {
                    screensByClassName[screen.className] = screen
                }
                // A search's results are a browse screen of their own.
                screensByClassName[SearchBrowseFragment::class.java.simpleName] = BROWSE
            }

            /**
             * Any name not in the map gives UNMAPPED, which logScreen and logActivityScreen then
             * decline to log.
             */
            @JvmStatic
            fun fromClassName(className: String) =
                screensByClassName[className] ?: UNMAPPED
        }
    }

    /**
     * A null resource gives an empty bundle. The contact phone is added only for a CALL event
     * whose resource model is a Site with a non-null phone.
     */
    fun buildParams(
        event: AnalyticsEvent?,
        resource: DisplayableResource?
    ): Bundle {
        val params = Bundle()
        resource?.let {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, it.itemId)
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, it.name)
            params.putString(FirebaseAnalytics.Param.COUPON, it.coupon)
        }
        if (event == AnalyticsEvent.CALL && resource != null) {
            (resource.model as? Site)?.let {
                it.contactPhone?.let { phone ->
                    params.putString("ee_contact_phone", phone)
                }
            }
        }
        return params
    }

    /**
     * The built parameters are copied into a fresh bundle, and that single bundle goes to all
     * three destinations.
     */
    fun logAction(
        event: AnalyticsEvent,
        resource: DisplayableResource?
    ) {
        val params = Bundle()
        params.putAll(buildParams(event, resource))
        firebaseAnalytics.logEvent(event.eventName, params)
        facebookLogger.logEvent(event.eventName, params)
        messageSink?.sendEvent(event.eventName, params)
    }

    /**
     * The first argument goes under "value" and each later one under ee_param_ plus its index,
     * e.g. ("a", "b", "c") gives value=a, ee_param_1=b, ee_param_2=c. No arguments give an empty
     * bundle.
     */
    fun logActionWithParams(
        event: AnalyticsEvent,
        vararg params: String
    ) {
        val bundle = Bundle()
        val logParams = Bundle()
        for (index in params.indices) {
            if (index == 0) {
                logParams.putString("value", params[index])
            } else {
                logParams.putString("ee_param_$index", params[index])
            }
        }
        bundle.putAll(logParams)
        firebaseAnalytics.logEvent(event.eventName, bundle)
        facebookLogger.logEvent(event.eventName, bundle)
        messageSink?.sendEvent(event.eventName, bundle)
    }

    /**
     * UNMAPPED screens are only warned about. A null bundle skips every refinement, so only the
     * screen name is sent.
     */
    fun logScreen(
        screen: ScreenType,
        bundle: Bundle?
    ) {
        var theScreen = screen
        if (theScreen == ScreenType.UNMAPPED) {
            Timber.w("Not logging screen event as screen is unmapped")
        } else {
            val logParams = Bundle()
            bundle?.let {
                // The page title is compared with the localised privacy and terms titles. A
                // missing title, or one matching neither, stays WEB.
                if (theScreen == ScreenType.WEB) {
                    val title = it.getString(WebViewInfoFragment.ARG_TITLE)
                    theScreen = if (title != null && title == StringUtils.getString(appContext, R.string.EE_PRIVACY_TITLE)) {
                        ScreenType.PRIVACY
                    } else if (title != null && title == StringUtils.getString(appContext, R.string.EE_TS_AND_CS_TITLE)) {
                        ScreenType.TERMS
                    } else {
                        ScreenType.WEB
                    }
                } else if (theScreen == ScreenType.REGISTER) {
                    // getBoolean returns false when the key is absent, so a bundle without the
                    // flag counts as a registration screen.
                    theScreen = if (it.getBoolean(RegisterFragment.EDIT_MODE_KEY))
                        ScreenType.EDIT_PROFILE else ScreenType.REGISTER
                }
                if (theScreen == ScreenType.OFFER || theScreen == ScreenType.SCHEME || theScreen == ScreenType.SITE) {
                    var resource: DisplayableResource? = null
                    // only the first bundle-valued argument is used
                    for (key in it.keySet()) {
                        val value = it[key]
                        if (value == null || !Bundle::class.java.isAssignableFrom(value::class.java)) {
                            continue
                        }
                        // "First" here means first in the bundle's key-set iteration order.
                        val parsed = CardArguments.resourceFromBundle(value as Bundle)
                        resource = parsed
                        try {
                            // Only an incomplete offer or scheme is swapped for the first cached
                            // displayable that matches it. When no cached item matches, the parsed
                            // resource is kept.
                            if (!parsed.isComplete()) {
                                if (parsed.isOffer() || parsed.isScheme()) {
                                    resource =
                                        AppUtils.getApplication(appContext)
                                            .appCache.displayables.firstOrNull { cachedResource ->
                                                cachedResource.matches(parsed)
                                            } ?: parsed
                                }
                            }
                        } catch (e: Exception) {
                            // keep the resource read from the bundle
                        }
                        // Stops after the first bundle-valued argument, whether or not the cache
                        // lookup succeeded.
                        break
                    }
                    // buildParams is given a null event, so no contact phone is added even for a
                    // site screen.
                    resource?.let { item ->
                        logParams.putAll(
                            buildParams(null, item)
                        )
                    }
                }
            }
            // The screen name is written after any resource fields.
            logParams.putString("value", theScreen.screenName)
            firebaseAnalytics.logEvent(AnalyticsEvent.SCREEN.eventName, logParams)
            facebookLogger.logEvent(AnalyticsEvent.SCREEN.eventName, logParams)
            messageSink?.sendEvent(AnalyticsEvent.SCREEN.eventName, logParams)
        }
    }

    /**
     * Only Firebase receives this, as its standard screen-view event. The key is the activity's
     * simple class name and the value is the screen name. UNMAPPED is dropped without a warning.
     */
    fun logActivityScreen(
        activity: Activity,
        screen: ScreenType
    ) {
        if (screen != ScreenType.UNMAPPED) {
            firebaseAnalytics.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                Bundle().apply {
                    this.putString(activity::class.java.simpleName, screen.screenName)
                }
            )
        }
    }
}
