/*
 * Holds the app-wide services and state for every screen. onCreate plants a log tree, then builds
 * preferences, the cache, the location provider and the SDK, and starts push and the Dynatrace
 * agent when configuration allows. SDK messages arrive through messageListener. Search results
 * from that listener, location updates and explicit site and wallet searches all end in
 * handleSearchResult, which fills appCache and user preferences, releases searchLatch and sets up
 * or removes geofences. Activities are held through weak references, so UI work happens only while
 * one is alive; a logout with no activity is kept in pendingLogout. onApplicationForeground and
 * onResign, both serialised on foregroundLock, move the lifecycle between RESUMED and STARTED and
 * switch location and beacon scanning.
 */
package com.vallera.podifi.android.client.whitelabel.lib

import app.accessibility.CardDescriptionBinder
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.messages.ConsumerMessageHandler
import app.messages.LocationListener
import app.messages.SearchCallback
import app.messages.SitesSearchCallback
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.bt.BeaconScanningService
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.BaseActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.SplashScreenActivity
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertManager
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.WebViewCache
import com.vallera.podifi.android.sdk.PodifiSdk
import com.vallera.podifi.android.sdk.PodifiSdkConfiguration
import com.vallera.podifi.android.sdk.PodifiSdkFactory
import com.vallera.podifi.android.sdk.message.BaseMessage
import com.vallera.podifi.android.sdk.message.LogoutConsumerMessage
import com.vallera.podifi.android.sdk.message.MessageListener
import com.vallera.podifi.android.sdk.message.SearchResultMessage
import com.vallera.podifi.android.sdk.message.SyncWithServerMessage
import com.vallera.podifi.android.sdk.model.Consumer
import com.vallera.podifi.android.sdk.model.HeroImageScreen
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.Search
import com.vallera.podifi.android.sdk.model.SearchResourceTypes
import com.vallera.podifi.android.sdk.model.Site
import com.vallera.podifi.android.sdk.model.Tag
import com.bumptech.glide.Glide
import com.facebook.login.LoginManager
import com.bumptech.glide.RequestManager
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import location.GeofenceManager
import location.Geolocator
import app.logging.DebugTree
import app.logging.LogMode
import app.logging.ReleaseTree
import com.urbanairship.PrivacyManager
import multidex.MultiDex
import settings.AppSettings
import java.io.File
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern
import tasks.JobQueue
import app.screens.BrowseFragment
import analytics.DynatraceTracker
import com.dynatrace.android.agent.Dynatrace
import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.DynatraceConfigurationBuilder
import com.dynatrace.android.agent.util.Utility
import app.push.PushNotificationHandler
import timber.log.Timber
import notifications.LauncherBadge
import com.google.firebase.perf.FirebasePerformance

/**
 * Serves as its own LifecycleOwner: lifecycleRegistry is CREATED after onCreate, RESUMED in
 * onApplicationForeground and STARTED in onResign, so observers see the app-wide foreground state
 * rather than any single activity's.
 */
open class WhiteLabelApplication : Application(), LifecycleOwner {

  /**
   * SDK instance
   */
  lateinit var sdk: PodifiSdk

  /**
   * SDK status callback.
   */
  @JvmField
  val sdkStatusCallback = SdkStatusCallback(this)

  /**
   * Initialises push once the configuration is available
   */
  @JvmField
  val pushInitListener: AppCache.ConfigurationListener = PushInitListener()


  /**
   * User info to be kept private.
   */
  lateinit var userPrefs: AppPreferences

  /**
   * Config object
   */
  lateinit var appCache: AppCache

  /**
   * Cache for main activity reference
   */
  @JvmField
  var mainActivityRef: WeakReference<WhiteLabelMainActivity>? = null

  /**
   * Cache for splash activity reference
   */
  @JvmField
  var splashActivityRef: WeakReference<SplashScreenActivity>? = null

  /**
   * Location provider
   */
  lateinit var locationProvider: Geolocator

  /**
   * Geofence manager reference
   */
  lateinit var geofenceManager: GeofenceManager

  /**
   * Tracker for analytics events in screens and so on, not for EVENTS
   * as those are processed inside PodifiSdk per se
   */
  lateinit var appEvents: com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker

  /**
   * Activity in foreground, guard used to serialise initialisation and similar actions
   */
  @JvmField
  val foregroundLock = Object()

  /**
   * When we receive logoutSuccess message but activity is null, we will cache the event
   * here for further processing (such as clearing local data)
   */
  @JvmField
  var pendingLogout = false

  /**
   * StartupHelper for initialisation code that
   * should be executed after startup or sso login
   */
  lateinit var startupHelper: CardDescriptionBinder

  /** Job queue for all the jobs whose execution can be delayed but should be executed
   * parallelly with other jobs. */
  lateinit var jobQueue: JobQueue

  /**
   * ensureSdkBridge reads this lateinit field, so it must be assigned before initPush runs and
   * before the first configuration is stored.
   */
  lateinit var sdkBridge: SdkBridge

  /** The application's lifecycle: RESUMED while an activity is in the foreground. */
  lateinit var lifecycleRegistry: LifecycleRegistry

  /** The channel's current settings; replaced whenever a new configuration is stored. */
  lateinit var settings: AppSettings

  /**
   * Set to true by onApplicationForeground while foregroundLock is held.
   */
  @JvmField
  var activityVisible = false

  /**
   * Preloads hero-image pages from handleSearchResult and receives null on each return to the
   * foreground. Its keep-alive comes from the webview_cache_keepalive_seconds resource.
   */
  lateinit var webViewCache: WebViewCache

  /**
   * Created first in onCreate because AppPreferences and the Geolocator both take it.
   * setupGeofences also checks location permission through it.
   */
  lateinit var permissionHelper: PermissionHelper

  /**
   * Flag set when push is intialized
   */
  @JvmField
  var pushInitialized = false

  /**
   * Listen for message events, this will forward UI relevant events to activities if available
   */
  @JvmField
  val messageListener = object : MessageListener<Any> {
    // Runs for every SDK message. A FAILED_SSL extension on any BaseMessage clears the wallet sync
    // flag before the type-specific handling. A sync message hands its embedded search result to
    // handleSearchResult with alwaysRead true. If the cache still has no configuration after that,
    // the splash screen, when alive, is recreated on the main thread.
    override fun onMessage(message: Any?) {
      Timber.d("Global Sdk message: %s", message)
      if (message is BaseMessage) {
        if (message.typeExtension === BaseMessage.TypeExtension.FAILED_SSL) {
          userPrefs.clearWalletSyncSuccess()
        }
      }
      if (message is SyncWithServerMessage) {
        if (message.searchResultMessage != null) {
          handleSearchResult(message.searchResultMessage, true)
        }
        if (!appCache.hasConfiguration()) {
          val splash = if (splashActivityRef == null) null else splashActivityRef!!.get()
          if (splash != null) {
            UiHelper.runOnMainThread { splash.recreate() }
          }
        }
      } else if (message is LogoutConsumerMessage) {
        // A successful logout always clears local data first. The UI is told only if the main
        // activity is still alive; otherwise pendingLogout makes attachMainActivity replay the
        // navigation later.
        if (message.type === LogoutConsumerMessage.Type.SUCCESS) {
          handleLogoutSuccess()
          val whiteLabelMainActivity = if (mainActivityRef == null) null else mainActivityRef!!.get()
          if (whiteLabelMainActivity != null) {
            Timber.d("Activity not null, handling sdk logout")
            whiteLabelMainActivity.navigator.onWhiteLabelMainActivitySdkLogout()
            val fragmentContainer = whiteLabelMainActivity.fragmentContainer
            // The logout callback runs once now and, if the fragment container exists, once more
            // after that view's queued work.
            fragmentContainer?.post { whiteLabelMainActivity.navigator.onWhiteLabelMainActivitySdkLogout() }
          } else {
            Timber.d("Activity null, cannot log out")
            pendingLogout = true
          }
        }
      }
    }
  }

  /**
   * Listen for location updates
   */
  @JvmField
  val locationListener = LocationListener(this)

  /**
   * Bound beacon scanning service.
   */
  @JvmField
  var beaconService: BeaconScanningService? = null

  /**
   * Flag to indicate that service is binded. This is to avoid exceptions when client in
   * invoked just in between disconnection time-frame.
   */
  @JvmField
  var beaconBound = false

  /**
   * Specify service connection instance.
   */
  @JvmField
  val beaconConnection = object : ServiceConnection {
    /**
     * Connected to service.
     * @param name component name
     * @param service binder object
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      // The binder is cast to BeaconScanningService.LocalBinder, so the service must run in this
      // process. Scanning is switched on as soon as the connection arrives, and the main activity,
      // if alive, is attached to the service.
      Timber.d("OnServiceConnected() - beacon")
      if (service != null) {
        beaconService = (service as BeaconScanningService.LocalBinder).getService()
        beaconService!!.setScanningEnabled(true)

        val mainActivity = if (mainActivityRef == null) null else mainActivityRef!!.get()
        if (mainActivity != null) {
          beaconService!!.attachActivity(mainActivity)
        }
      }
    }

    /**
     * Disconnected from service.
     * @param name component name
     */
    override fun onServiceDisconnected(name: ComponentName?) {
      // Only beaconService is cleared here. onResign and onApplicationForeground skip their
      // scanning calls while it is null.
      Timber.d("OnServiceDisconnected() - beacon")
      beaconService = null
    }
  }

  /**
   * Receives the results of the location-driven main search and of searchWallet.
   */
  @JvmField
  val searchCallback = SearchCallback(this, 0)

  @JvmField
  val consumerMessageHandler = ConsumerMessageHandler(this, 0)

  /**
   * Has the first search result been handled, so geofencing can be set up?
   */
  @JvmField
  var fencesReady = false

  /**
   * Starts with a count of one: the first handleSearchResult call releases anyone waiting, and
   * later countDown calls change nothing.
   */
  @JvmField
  val searchLatch = CountDownLatch(1)

  /**
   * Filled from a WebView's settings by loadUserAgent and stays null until a load succeeds.
   */
  @JvmField
  var userAgent: String? = null

  @JvmField
  var hasSearchedSites = false

  /**
   * True once a site search is judged complete in handleSearchResult. After that, searchSites
   * answers from appCache and later site results no longer replace the cached list.
   */
  @JvmField
  var hasAllSites = false

  /**
   * The location used by the last main search, set in buildSearch. It is cleared on foreground and
   * after any non-success result, so the next onLocationUpdate searches again.
   */
  @JvmField
  var lastLocation: Location? = null

  /**
   * Installs multidex support
   */
  override fun attachBaseContext(base: Context?) {
    // Nothing is patched on a VM that already supports multidex. Otherwise ApplicationInfo is read
    // from the base context. If that throws or returns null, as on a test context, the method
    // returns without installing. Any installation failure is rethrown as a RuntimeException, so
    // startup fails rather than running without the extra dex files.
    super.attachBaseContext(base)
    Log.i("MultiDex", "Installing application")
    if (MultiDex.IS_VM_MULTIDEX_CAPABLE) {
      Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.")
    } else {
      try {
        val applicationInfo: ApplicationInfo? = try {
          base!!.applicationInfo
        } catch (e: RuntimeException) {
          Log.w("MultiDex",
              "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
              e)
          null
        }
        if (applicationInfo == null) {
          Log.i("MultiDex",
              "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.")
          return
        }
        MultiDex.doInstallation(base, File(applicationInfo.sourceDir), File(applicationInfo.dataDir))
      } catch (e: Exception) {
        Log.e("MultiDex", "MultiDex installation failure", e)
        throw RuntimeException("MultiDex installation failed (" + e.message + ").")
      }
      Log.i("MultiDex", "install done")
    }
  }

  override fun onCreate() {
    super.onCreate()

    // A resolved LogMode of 1 plants DebugTree and any other value plants ReleaseTree. Planting
    // happens before anything else, so every later Timber call during startup reaches the tree.
    val logTree: Timber.Tree = if (LogMode.resolve(this) == 1) {
      DebugTree()
    } else {
      ReleaseTree()
    }
    // plant the log tree
    Timber.plant(logTree)
    Timber.d("Whitelabel Application onCreate()")

    // The order of these steps matters. permissionHelper feeds userPrefs and the Geolocator.
    // appCache must exist before settings are read and before SDK messages reach messageListener.
    // userPrefs must exist before the channel key lookup and before initSdk writes to it.
    permissionHelper = PermissionHelper(this)
    userPrefs = AppPreferences(applicationContext, permissionHelper)
    appCache = AppCache(this)
    settings = appCache.getSettings()

    // If configuration arrives later, this listener calls initPush. When configuration is already
    // cached, initPush is called directly further down.
    appCache.addConfigurationListener(pushInitListener)

    locationProvider = Geolocator(applicationContext, appCache, userPrefs, resources
        .getBoolean(R.bool.background_location), permissionHelper)

    loadUserAgent()

    // client init with channel key and any other client specific attributes
    val channelKey = if (!StringUtils.isEmpty(
            userPrefs.preferences
                .getString(AppPreferences.lastChannelKey, null))
    )
      // The stored key wins over the sdk_channel_key resource whenever it is non-empty. Because
      // initSdk writes its key back, a key used once is reused on every later start until it is
      // replaced.
      userPrefs.preferences
          .getString(AppPreferences.lastChannelKey, null)
    else getString(
        R.string.sdk_channel_key)

    Timber.d("using channel key to initialize sdk:%s", channelKey)

    // start new sdk instance
    initSdk(channelKey)

    geofenceManager = GeofenceManager(this)

    appEvents = com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker(this)

    // Assigned before initPush because initPush ends with ensureSdkBridge, which would throw on an
    // unassigned lateinit field.
    sdkBridge = SdkBridge(this)
    if (appCache.hasConfiguration()) {
      initPush()
    }

    startupHelper = CardDescriptionBinder(this, 1)
    jobQueue = JobQueue(11)

    lifecycleRegistry = LifecycleRegistry(this)
    lifecycleRegistry.currentState = Lifecycle.State.CREATED

    webViewCache = WebViewCache(
        resources
            .getInteger(R.integer.webview_cache_keepalive_seconds)
    )

    val dynatraceTracker = DynatraceTracker(this)

    // Initialise the Dynatrace Mobile agent
    val dynatraceAppID = getString(R.string.dynatrace_app_id)

    val dynatraceBeaconUrl = getString(R.string.dynatrace_beacon_url)

    // Monitored domains come from a comma-separated resource. For example, "a.example,b.example"
    // becomes two entries before DynatraceTracker.normalizeDomains handles them.
    val dynatraceMonitoredDomains = getString(R.string.dynatrace_monitored_domains)
        .split(",")
        .toTypedArray()
    // A blank app ID skips the agent entirely and leaves appEvents with no external tracker. The
    // tracker object is built in either case.
    if (!dynatraceAppID.isBlank()) {
      initializeDynatraceMobileAgent(dynatraceAppID, dynatraceBeaconUrl,
          dynatraceMonitoredDomains)
      appEvents.externalTracker = dynatraceTracker
    } else {
      appEvents.externalTracker = null
    }
  }

  /**
   * Initializes the Dynatrace Mobile agent.
   */
  private fun initializeDynatraceMobileAgent(applicationId: String,
                                             beaconUrl: String, monitoredDomains: Array<String>) {
    // Builds the agent configuration from the builder's fields. Dynatrace.startup receives null
    // whenever the beacon URL or the application ID is unusable.
    val builder = DynatraceConfigurationBuilder(applicationId, beaconUrl)
    builder.b = true
    builder.e = true
    // A null result from normalizeDomains keeps the builder's own domain list.
    val domains = DynatraceTracker.normalizeDomains(*monitoredDomains)
    if (domains != null) {
      builder.monitoredDomains = domains
    }

    // normalise the beacon url, null when it is not valid
    var trimmedUrl: String? = beaconUrl.trim()
    if (trimmedUrl!!.length <= 0) {
      trimmedUrl = null
    }
    var normalizedUrl: String? = null
    if (trimmedUrl != null) {
      // Splits the URL into an optional scheme, a host (with optional user info and port) and a
      // path. matches() requires the whole trimmed string to fit, so a '?' query part or inner
      // whitespace rejects it.
      val matcher = Pattern.compile("^(https?://)?([^\\s/\$.?#](?::?[^\\s?]*\\@)?[^\\s/:?]*(?::[\\d]+)?)(?:/|\$)([^\\s?]*)")
          .matcher(trimmedUrl)
      matcher.find()
      if (matcher.matches()) {
        val scheme = matcher.group(1)
        val host = matcher.group(2)
        val path = matcher.group(3)
        if (host != null && host.isNotEmpty() && (path != null && path.isNotEmpty())) {
          val urlBuilder = StringBuilder()
          urlBuilder.append(scheme ?: "https://")
          urlBuilder.append(host)
          if (path.isNotEmpty()) {
            urlBuilder.append("/")
            if (path.endsWith("/")) {
              urlBuilder.append(path, 0, path.length - 1)
            } else {
              urlBuilder.append(path)
            }
          }
          normalizedUrl = urlBuilder.toString()
        }
      }
    }

    // With no valid URL the application ID is never examined. Warnings are logged only when the
    // builder's debugLogging is on.
    val configuration: Configuration?
    if (normalizedUrl == null) {
      if (builder.debugLogging) {
        val tag = DynatraceConfigurationBuilder.TAG
        Utility.logWarning(tag, "invalid value for the beacon url \"" + beaconUrl + "\"")
        Utility.logWarning(tag, "discard invalid configuration")
      }
      configuration = null
    } else {
      // The trimmed ID goes through Utility.truncate with a limit of 250 and then
      // Utility.urlEncode. Underscores are then replaced by %5F in the encoded copy only, and the
      // truncated, unencoded ID is passed alongside it.
      var trimmedId: String? = applicationId.trim()
      if (trimmedId!!.length <= 0) {
        trimmedId = null
      }
      if (trimmedId != null) {
        val limitedId = Utility.truncate(trimmedId, 250)
        val encodedId = Utility.urlEncode(limitedId).replace("_", "%5F")
        configuration = Configuration(limitedId, encodedId, normalizedUrl, 2, builder.a, null, null, builder.j, builder.k,
            builder.l, false, builder.m, builder.i, builder.b, builder.n, builder.monitoredDomains, builder.d, false, builder.e,
            builder.debugLogging, builder.o, null, builder.g, builder.h, builder.p, null, builder.q, null)
      } else {
        if (builder.debugLogging) {
          val tag = DynatraceConfigurationBuilder.TAG
          Utility.logWarning(tag, "invalid value for application id \"" + applicationId + "\"")
          Utility.logWarning(tag, "discard invalid configuration")
        }
        configuration = null
      }
    }
    // Called on every path, including with a null configuration.
    Dynatrace.startup(this, configuration)
  }

  fun getAppSettings(): AppSettings {
    return appCache.getSettings()
  }

  /**
   * A server-side "loginAtStartup" preference, when present, overrides the
   * enforce_login_on_startup resource. If AppUtils returns no application, the answer is false.
   */
  fun isLoginOnStartup(): Boolean {
    val app = AppUtils.getApplication(this)
    return if (app != null) {
      if (app.appCache.getSettings().preferences.containsKey("loginAtStartup"))
        app.appCache.getSettings().preferences.getBoolean("loginAtStartup", false)
      else
        app.userPrefs.context.resources
            .getBoolean(R.bool.enforce_login_on_startup)
    } else {
      false
    }
  }

  fun getConsumer(): Consumer? {
    return sdk.consumer
  }

  /**
   * Gets user agent string. Used for example for opening media link
   *
   * @return user agent string or null if cannot be obtained or is empty.
   */
  fun getUserAgent(): String? {
    // A non-empty cached value is reused. Otherwise one more WebView load is tried, so the result
    // can still be null.
    if (!StringUtils.isEmpty(userAgent)) {
      return userAgent
    }
    loadUserAgent()
    return userAgent
  }

  fun loadUserAgent() {
    try {
      // A WebView is created only to read its default user agent. An exception is logged and
      // leaves userAgent as it was; a null string does the same.
      val browser = WebView(this)
      val ua = browser.settings
          .userAgentString

      Timber.d("User agent string is:" + ua)
      if (ua != null) {
        userAgent = ua
      }
    } catch (ex: Exception) {
      Timber.w(ex, "Exception found when getting user agent string from WebView")
    }
  }

  /**
   * Does nothing until the first search result has set fencesReady. It also needs the
   * background_location resource and location permission. Under manager.lock, a request within
   * 10000 ms of the last accepted one is dropped: a second call 4000 ms later is ignored, while
   * one 12000 ms later runs collectSites. Because the difference is absolute, a clock set back by
   * under ten seconds also drops calls.
   */
  fun setupGeofences(sites: List<Site>) {
    Timber.d("Will start region monitoring for " + sites.size + " sites")
    if (fencesReady) {
      val manager = geofenceManager
      Timber.d("setupFences called!")
      val app: Context? = manager.application
      if (app != null && app.resources.getBoolean(R.bool.background_location)
          && manager.application.permissionHelper.hasLocationPermission()) {
        synchronized(manager.lock) {
          val diff = Math.abs(System.currentTimeMillis() - manager.lastSetupTimestamp)
          // skip a setup requested again within ten seconds
          if (diff < 10000L) {
            Timber.d("setupFences already processing, returning (NOT starting a duplicate setup), difference in millis with previous request: %s",
                diff)
          } else {
            Timber.d("setupFences collectSites(), diff: %s processing timestamp: %s", diff,
                manager.lastSetupTimestamp)
            manager.lastSetupTimestamp = System.currentTimeMillis()
            manager.collectSites()
          }
        }
      } else {
        Timber.w("Cannot setup fences as there are no location permissions given or application reference is null somehow")
      }
    }
  }

  /**
   * The reference is replaced even with null. A cached logout is replayed only if no consumer is
   * logged in by now, using the same direct and posted navigator calls as messageListener. The
   * flag is cleared either way.
   */
  fun attachMainActivity(activity: WhiteLabelMainActivity?) {
    mainActivityRef = WeakReference(activity)
    // The activity detaches itself with null when it pauses.
    if (activity == null) {
      return
    }
    if (pendingLogout) {
      pendingLogout = false
      if (getConsumer() == null) {
        activity.navigator.onWhiteLabelMainActivitySdkLogout()
        val fragmentContainer = activity.fragmentContainer
        fragmentContainer?.post { activity.navigator.onWhiteLabelMainActivitySdkLogout() }
      }
    }
    if (appCache.hasConfiguration()) {
      AlertUtils.applyConfiguration(activity)
    }
  }

  /**
   * Falls back to the attached main activity. Returns false when neither activity is available,
   * otherwise whatever the bottom menu reports.
   */
  fun updateUnreadBadge(activity: BaseActivity?, unread: Int): Boolean {
    var activity = activity
    var res = false
    if (activity == null) {
      activity = if (mainActivityRef == null) null else mainActivityRef!!.get()
    }
    if (activity != null) {
      res = activity.getBottomMenuOrDefault().setWalletBadgeCount(unread)
    }
    return res
  }

  /**
   * Copies the user's notification preference into Airship. The push feature is added to or
   * removed from the privacy manager's enabled set. The push manager's preference keys are written
   * directly only when its stored state differs. On enabling, a permission check is queued for
   * when the channel is ready; on disabling, the permission is forgotten.
   */
  fun startPushManager() {

    // If allowed, enable push notifications on takeoff
    val enabled = userPrefs.areNotificationsEnabled()
    if (enabled) {
      val privacyManager = UAirship.shared().privacyManager
      privacyManager.setEnabledFeatures(privacyManager.enabledFeatures or PrivacyManager.combine(PrivacyManager.FEATURE_PUSH))
    } else {
      UAirship.shared().privacyManager.disable(PrivacyManager.FEATURE_PUSH)
    }
    val pushManager = UAirship.shared().pushManager
    if (pushManager.userNotificationsEnabled != enabled) {
      pushManager.preferenceDataStore.put("com.urbanairship.push.USER_NOTIFICATIONS_ENABLED", enabled)
      if (enabled) {
        pushManager.preferenceDataStore.put("com.urbanairship.push.REQUEST_PERMISSION_KEY", true)
        val permissionDelegate = pushManager.permissionDelegate
        pushManager.runWhenChannelReady { permissionDelegate.checkPermission() }
      } else {
        pushManager.permissionDelegate.forgetPermission()
      }
    }
    Timber.d("Pushmanager channel Id on takeoff: %s, enabled: %s",
        UAirship.shared().channel.id, enabled)
  }

  /**
   * Updates unread wallet but if push is enabled, assumes that the number comes in
   * cumulative fashion from server and adds to the counter
   *
   * @param unread
   */
  fun updateUnreadWalletWithPush(unread: Int): Boolean {
    try {
      // allow adding unread to the number already in place
      var unread = unread
      var ok = false
      // Does nothing and returns false when notifications are off. A non-zero value is added to
      // the stored count and the sum is clamped at 0, while 0 resets the count: stored 3 with 2
      // gives 5, with -5 gives 0, and 0 stores 0. Because `and` does not short-circuit, the
      // launcher badge is applied even if the in-app badge fails. The result is true only if both
      // succeed.
      if (userPrefs.areNotificationsEnabled()) {
        val existing = userPrefs.getUnreadWalletCount()
        if (unread != 0) {
          unread = existing + unread
        }
        if (unread < 0) {
          unread = 0
        }
        userPrefs.preferences.edit().putInt(AppPreferences.KEY_UNREAD_WALLET, unread)
            .apply()
        ok = updateUnreadBadge(null, unread)
        ok = ok and LauncherBadge.applyBadgeCount(this, unread)
      }
      return ok
    } catch (e: Exception) {
      Timber.e(e, "Exception thrown when updating unread wallet amount (push enabled)")
    }
    return false
  }

  /**
   * Updates unread wallet with the absolute count of unread messages
   *
   * @param unread
   * @return
   */
  fun updateUnreadWalletNoPush(unread: Int): Boolean {
    // Sets the in-app and launcher badges to the absolute count without storing it in preferences.
    // Returns true only when both report success, and false on any exception.
    try {
      var ok = false
      ok = updateUnreadBadge(null, unread)
      ok = ok and LauncherBadge.applyBadgeCount(this, unread)
      return ok
    } catch (e: Exception) {
      Timber.e(e, "Exception thrown when updating unread wallet amount (push disabled)")
    }
    return false
  }

  /**
   * Executes a search with all the types we need.
   *
   * @return Search object prepared for execute operation in SDK
   */
  fun buildSearch(): Search {
    Timber.d("Executing search for all getItems except sites!")
    val location = getLastLocation()
    // The provider's last location is recorded here; onLocationUpdate compares each new reading
    // against it.
    lastLocation = location
    val searchBuilder = Search.Builder()
    searchBuilder.addType(SearchResourceTypes.heroImageType())
    // Sites are fetched unless the server setting shouldFetchSitesAtStartup is false; a missing
    // key counts as true.
    if (getAppSettings().preferences.getBoolean("shouldFetchSitesAtStartup", true)) {
      Timber.d("adding sites type to the search")
      searchBuilder.addType(SearchResourceTypes.siteType())
    }
    searchBuilder.addType(SearchResourceTypes.tagType())
    searchBuilder.addType(SearchResourceTypes.nearbyType())
    searchBuilder.addType(SearchResourceTypes.configurationType())
    searchBuilder.addType(SearchResourceTypes.welcomeImageType())
    searchBuilder.addType(SearchResourceTypes.menuImageType())
    searchBuilder.setLocation(location)
    val dist: Double = appCache.getSettings().getSearchDistance()
    searchBuilder.setDistance(dist)

    // with a consumer the wallet is searched too, with its own page size
    val size: Int
    // Adding the wallet type also keeps this search from setting hasAllSites in
    // handleSearchResult, which only does so for site searches without the wallet.
    if (getConsumer() != null) {
      searchBuilder.addType(SearchResourceTypes.walletType())
      size = appCache.getSettings().getWalletPageSize()
    } else {
      size = appCache.getSettings().getPageSize()
    }
    searchBuilder.setSize(size)
    Timber.d("Main search, location:" + location + " pagesize:" + size + " distance: " + dist)
    return searchBuilder.build()
  }

  /**
   * Builds the SDK with the given channel key, the sdk_server_url resource, and the
   * whitelabel_version resource or the app version when that is empty. It then replaces sdk and
   * stores the key so the next onCreate reuses it.
   */
  fun initSdk(channelKey: String?) {
    val serverUrl = getString(R.string.sdk_server_url)
    Timber.d("using server url:$serverUrl")
    var version = getString(R.string.whitelabel_version)
    if (StringUtils.isEmpty(version)) {
      version = AppUtils.getAppVersion(this)
    }

    Timber.d("whitelabel version:$version")

    val config = PodifiSdkConfiguration.Builder()
        .setChannelKey(channelKey)
        .setServerUrl(serverUrl)
        .setWhitelabelVersion(version)
        .build()
    sdk = PodifiSdkFactory.get(applicationContext, config, messageListener, sdkStatusCallback)
    Timber.d("setting channel key to:$channelKey")
    userPrefs.preferences
        .edit()
        .putString(AppPreferences.lastChannelKey, channelKey)
        .apply()
  }

  /**
   * Adds the card to the card list of each of the given tags
   *
   * @param tagList
   * @param displayableCard
   * @param calculatedTagCards
   */
  fun addDisplayableToTags(
      tagList: List<Tag>?, displayableCard: DisplayableCard?,
      calculatedTagCards: MutableMap<String, MutableList<DisplayableCard?>?>
  ) {
    // Files a card under every tag name it carries. With tags [A, B] and an empty map, the map
    // ends as A -> [card] and B -> [card]. A tag listed twice adds the card twice to that list,
    // and a null tag list adds nothing.
    if (tagList != null) {
      for (tag in tagList) {
        val tagName = tag.name
        var cards: MutableList<DisplayableCard?>?
        if (calculatedTagCards.containsKey(tagName)) {
          cards = calculatedTagCards[tagName]
        } else {
          cards = ArrayList()
        }
        cards!!.add(displayableCard)
        calculatedTagCards[tagName] = cards
      }
    }
  }

  fun searchSites(callback: SitesCallback?) {
    // Once all sites are known, the callback, if any, receives the cached list at once and no
    // search is made. Otherwise the results go through SitesSearchCallback.
    if (hasAllSites) {
      callback?.onSitesLoaded(appCache.getSites())
      return
    }
    Timber.d("Executing search for sites now")
    val siteSearchBuilder = Search.Builder()
    siteSearchBuilder.addType(SearchResourceTypes.siteType())
    siteSearchBuilder.setLocation(getLastLocation())
    siteSearchBuilder.setSize(appCache.getSettings().getPageSize())
    siteSearchBuilder.setDistance(appCache.getSettings().getSearchDistance())
    sdk.search(SitesSearchCallback(this, callback), siteSearchBuilder.build())
  }

  fun searchWallet() {
    // A wallet-only search with no location or size; its result goes to searchCallback.
    val searchBuilder = Search.Builder()
    searchBuilder.addType(SearchResourceTypes.walletType())
    sdk.search(searchCallback, searchBuilder.build())
  }

  /**
   * Bind service manager.
   */
  fun bindBeaconService() {
    Timber.d("Starting to bind switching service")
    Timber.d("Build.VERSION.SDK_INT: %s", Build.VERSION.SDK_INT)
    // beaconBound takes bindService's return value. A failed bind therefore allows a later retry,
    // while after a successful bind repeated calls do nothing.
    if (!beaconBound) {
      Timber.d("binding beacon service now")
      beaconBound = bindService(Intent(applicationContext, BeaconScanningService::class.java),
          beaconConnection, Context.BIND_AUTO_CREATE)
      Timber.d("binding beacon service now result - %s", beaconBound)
    } else {
      Timber.d("Starting beacon service - already bound")
    }
  }

  /**
   * Is QA server used
   *
   * @return
   */
  fun isQaServer(): Boolean {
    // True when the sdk_server_url resource contains the fixed QA host prefix.
    val serverUrl = getString(R.string.sdk_server_url)
    return serverUrl.contains("https://qaapi.service.example")
  }

  fun initPush() {
    // Runs at most once per process. pushInitialized is set even when takeOff or the later setup
    // throws, so a failure is only logged and never retried. The Airship key and secret come from
    // the server settings when non-empty, else from the ua_appkey and ua_appsecret resources.
    // startPushManager must follow takeOff because it calls UAirship.shared().
    if (!pushInitialized) {
      try {
        val config = AirshipConfigOptions.Builder()
        config.q = false
        config.p = true
        val appKey = appCache.getSettings().preferences.getString(
            "urbanAirshipAppKey", null)
        config.appKey = if (StringUtils.isEmpty(appKey)) getString(
            R.string.ua_appkey) else appKey
        val appSecret = appCache.getSettings().preferences.getString(
            "urbanAirshipSecret", null)
        config.appSecret = if (StringUtils.isEmpty(appSecret)) getString(
            R.string.ua_appsecret) else appSecret

        UAirship.takeOff(this, config.build(), null)
        startPushManager()

        // Set up deep-linking handler.
        val deeplinkDelegate = PushNotificationHandler(this)
        UAirship.shared().pushManager.notificationProvider = deeplinkDelegate
      } catch (e: Exception) {
        Timber.e(e, "Failed to initialize push!")
      }
      ensureSdkBridge()
      pushInitialized = true
    }
  }

  override fun getLifecycle(): Lifecycle {
    return lifecycleRegistry
  }

  /**
   * Retrieves main activity ref
   *
   * @return
   */
  fun getMainActivityRef(): WeakReference<WhiteLabelMainActivity> {
    // Never returns null: when no activity was attached it returns an empty reference, so callers
    // only check get().
    return if (mainActivityRef != null) mainActivityRef!! else WeakReference(null)
  }

  /**
   * Receives the site list from searchSites, either from the cache or through SitesSearchCallback.
   */
  interface SitesCallback {
    fun onSitesLoaded(sites: List<@JvmSuppressWildcards Site>)
  }

  fun onLocationUpdate(location: Location?) {
    // don't let single bad reading change location we already have
    val last = lastLocation
    // A reading triggers a main search only when no location is recorded, or when both readings
    // carry an accuracy and the new radius is smaller. For example, after 50 m, a 20 m reading
    // searches and an 80 m reading is ignored. buildSearch uses the provider's last location, not
    // necessarily this parameter, and the search starts while holding the application's monitor.
    if (last == null || location!!.hasAccuracy() && last.hasAccuracy() && location.accuracy < last.accuracy) {
      synchronized(this) {
        sdk.search(searchCallback, buildSearch())
      }
    } else {
      Timber.d("Ignoring update as last location already set to some location in this session")
    }
  }

  fun handleSearchResult(topResult: SearchResultMessage, alwaysRead: Boolean) {
    val searchOK = topResult.type === SearchResultMessage.Type.SUCCESS
    // The result is treated as failed when it is not SUCCESS and has no result, or when its search
    // is missing. In that case the stored wallet is wiped only on an SSL failure, or when
    // alwaysRead is set and the search included the wallet type.
    if ((!searchOK && topResult.result == null) || topResult.search == null) {
      if (topResult.typeExtension === BaseMessage.TypeExtension.FAILED_SSL || alwaysRead && topResult.search != null && topResult.search.getTypes()
              .contains(SearchResourceTypes.walletType())) {
        userPrefs.clearWalletSyncSuccess()
        // WalletStore is cleared under the appCache monitor, the same lock that guards the list
        // writes below.
        synchronized(appCache) {
          WalletStore(appCache.context).clear()
        }
      }
    } else {
      // Per-tag card lists built from nearby results and stored after the loop.
      val calculatedTagCards = HashMap<String, MutableList<DisplayableCard?>?>()
      for (type in topResult.search.getTypes()) {
        val typeName = type.name
        Timber.d("Search result, type:" + type.name)
        // Sites replace the cache only until hasAllSites is set. A result counts as complete when
        // the search's size equals the plain page size and it asked for sites but not the wallet,
        // as searchSites and the logged-out main search do.
        if (typeName == SearchResourceTypes.siteType().name) {
          val sites = topResult.result.sites
          Timber.d("Search sites response size:" + sites.size)
          if (!hasAllSites) {
            appCache.setSites(sites)
          }
          if (topResult.search.size == appCache.getSettings().getPageSize() && topResult.search.getTypes()
                  .contains(SearchResourceTypes.siteType()) && !topResult.search.getTypes()
                  .contains(SearchResourceTypes.walletType())
          ) {
            Timber.d("setting hasAllSites to true")
            hasAllSites = true
          }
        } else if (typeName == SearchResourceTypes.heroImageType().name) {
          Timber.d("Got heros from search:" + topResult.result.heroImages.size)
          val heros = topResult.result.heroImages
          synchronized(appCache) {
            appCache.putList("list.heroimages", heros)
          }

          // Cache the resources of web, facebook and twitter screens in a hidden browser
          if (searchOK) {
            webViewCache.preload(
                heros
                    .filter { hero -> arrayOf(HeroImageScreen.WEB, HeroImageScreen.FACEBOOK, HeroImageScreen.TWITTER).contains(hero.screen) }
                    .map { hero -> hero.resource ?: "" }
            )
          }
        } else if (typeName == SearchResourceTypes.welcomeImageType().name) {
          Timber.d("Got welcome images from search:" + topResult.result.welcomeImages.size)
          val welcomeImages = topResult.result.welcomeImages
          synchronized(appCache) {
            appCache.putList("list.welcomeimages", welcomeImages)
          }
        } else if (typeName == SearchResourceTypes.tagType().name) {
          val tags = topResult.result.tags
          synchronized(appCache) {
            appCache.putList("list.tags", tags)
          }
        } else if (typeName == SearchResourceTypes.menuImageType().name) {
          val menuImages = topResult.result.menuImages
          appCache.setMenuImages(menuImages)
        } else if (typeName == SearchResourceTypes.configurationType().name) {
          val conf = topResult.result.configuration
          Timber.d("Configuration:$conf")
          // Configuration is stored only from a successful result. The bridge is checked before
          // the first one is stored, settings is refreshed from the new data, and the main
          // activity re-applies it. A performanceLoggingEnabled of false turns Firebase
          // performance collection off; a missing key leaves collection untouched.
          if (topResult.type === SearchResultMessage.Type.SUCCESS) {
            if (!appCache.hasConfiguration()) {
              ensureSdkBridge()
            }
            appCache.setConfiguration(conf)
            settings = appCache.getSettings()
            val mainActivity = if (mainActivityRef == null) null else mainActivityRef!!.get()
            if (mainActivity != null) {
              AlertUtils.applyConfiguration(mainActivity)
            }
            val eventsEnabled = appCache.getSettings().preferences.getBoolean(
                "performanceLoggingEnabled", true)
            if (!eventsEnabled) {
              FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false)
            }
          }
        } else if (typeName == SearchResourceTypes.nearbyType().name) {
          // Each LoyaltyScheme or Offer is filed under its tags. The whole list is stored under
          // the null key, then each tag's list under its name: an offer tagged A and a scheme
          // tagged A and B give A -> 2 cards and B -> 1. Items of other types appear only in the
          // full list.
          val searchSorted = topResult.result.nearby
          for (item in searchSorted) {
            if (LoyaltyScheme::class.java.isAssignableFrom(item.javaClass)) {
              val scheme = item as LoyaltyScheme
              val card: DisplayableCard = DisplayableCard.from(scheme)
              addDisplayableToTags(scheme.tags, card, calculatedTagCards)
            } else if (Offer::class.java.isAssignableFrom(item.javaClass)) {
              val offer = item as Offer
              val card: DisplayableCard = DisplayableCard.from(offer)
              addDisplayableToTags(offer.tags, card, calculatedTagCards)
            }
          }
          appCache.setSearchDisplayables(null, searchSorted.map { DisplayableCard.from(it) })
          for ((key, value) in calculatedTagCards.entries) {
            Timber.d("Adding number of search displayables for tag:" + key + " size:" + value!!.size)
            appCache.setSearchDisplayables(key, value)
          }
        } else if (typeName == SearchResourceTypes.walletType().name) {
          val list = topResult.result.wallet
          val cardList: MutableList<DisplayableCard?> = ArrayList()
          for (walletScheme in list) {
            val card = DisplayableCard.from(walletScheme)
            cardList.add(card)
          }
          // The wallet cache is always replaced, but the sync flag changes only for alwaysRead or
          // multi-type searches. A wallet-only search with alwaysRead false leaves the flag as it
          // was. A non-success result that still carries data marks the sync failed and
          // invalidates the wallet.
          appCache.setWallet(cardList)
          if (alwaysRead || topResult.search.getTypes().size > 1) {
            if (searchOK) {
              userPrefs.markWalletSynced()
            } else {
              userPrefs.clearWalletSyncSuccess()
              appCache.invalidateWallet()
            }
          }
        }
      }
    }
    // Any non-success result clears lastLocation, so the next location update runs the main search
    // again.
    if (topResult.type !== SearchResultMessage.Type.SUCCESS) {
      lastLocation = null
    }
    // Reached on every path, failed ones included. fencesReady lets setupGeofences proceed, and
    // the latch releases any waiters.
    fencesReady = true
    searchLatch.countDown()
    // Fences are touched only after a successful search. A positive geofence limit rebuilds them
    // from the cached sites, still subject to the checks in setupGeofences.
    if (searchOK) {
      if (appCache.getSettings().getGeofenceLimit() > 0) {
        setupGeofences(appCache.getSites())
      } else {
        // no geofences wanted, remove the registered ones
        val manager = geofenceManager
        manager.removeFences()
      }
    }
  }

  fun ensureSdkBridge() {
    // Throws if sdkBridge is unassigned; reading an unassigned lateinit property already throws
    // UninitializedPropertyAccessException before requireNonNull runs.
    Objects.requireNonNull(sdkBridge)
  }

  /**
   * Clears everything tied to the consumer. This covers a Facebook logout whose failure is only
   * logged, the cached lists, sites and nearby items, login and profile flags, the session flag,
   * and consumer, wallet and offer data. BrowseFragment.pendingSearch is set so a fresh search can
   * follow.
   */
  fun handleLogoutSuccess() {
    Timber.d("Handling logout success")
    try {
      LoginManager.getInstance().logOut()
    } catch (e: Exception) {
      Timber.e(e, "Could not log out from facebook")
    }
    Timber
        .d(
            "Handling logout success, clearing after logout, consumer is: " +
                sdk.consumer
        )
    // invalidate user cache
    appCache.store.remove("list.mystuff")
    appCache.store.remove("list.heroimages")
    appCache.store.remove("list.welcomeimages")
    appCache.store.remove("list.searchdisp.")
    BrowseFragment.pendingSearch = true
    appCache.clearSites()
    appCache.clearNearby()
    userPrefs.setLastLoginName(null)
    userPrefs.setLastLoginToken(null)
    userPrefs.setLoginCompleted(false)
    userPrefs.setProfileCompleted(false)
    userPrefs.preferences
        .edit()
        .putBoolean(AppPreferences.KEY_SESSION_ACTIVE, false)
        .apply()
    userPrefs.clearConsumerData()
    userPrefs.clearWalletData()
    userPrefs.clearOfferData()

    Timber.d(
        "Handling logout success, push enabled: " + userPrefs.areNotificationsEnabled())
    // Badges end at 0 either way. With push, updateUnreadWalletWithPush(0) stores 0 because a zero
    // is not added. Without push, the message and offer counts are also reset.
    if (userPrefs.areNotificationsEnabled()) {
      updateUnreadWalletWithPush(0)
    } else {
      updateUnreadWalletNoPush(0)
      userPrefs.setUnreadMessageCount(0)
      userPrefs.setUnreadOfferCount(0)
    }
    appEvents.logAction(
        com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker.AnalyticsEvent.LOGOUT, null
    )
    ensureSdkBridge()
  }

  fun onApplicationForeground() {
    // Holds foregroundLock so it never interleaves with onResign. Clearing lastLocation first
    // makes the onLocationUpdate call below always run a main search, even when the location is
    // null.
    synchronized(foregroundLock) {
      Timber.d("--- FOREGROUND ---")
      activityVisible = true
      lifecycleRegistry.currentState = Lifecycle.State.RESUMED
      lastLocation = null

      Timber.d("onApplicationForeground()")
      // start listening for updates in foreground
      locationProvider.isForeground = true
      locationProvider.addLocationListener(locationListener)

      // if we return to foreground, after change settings or similar events just refresh the location
      val provider = locationProvider
      provider.runInBackground { provider.refreshLocation() }
      Timber.d(
          "has configuration: %s",
          appCache.hasConfiguration()
      )
      onLocationUpdate(getLastLocation())
      bindBeaconService()

      // Scanning is re-enabled here only if the service is already connected. A fresh binding
      // enables scanning in onServiceConnected instead.
      if (beaconService != null) {
        if (beaconBound) {
          beaconService!!.setScanningEnabled(true)
        }
      }
      webViewCache.preload(null)

      // clear breakages if config or other issues happened
      UiHelper.runOnMainThread {
        // The activity is looked up on the main thread when the block runs, so an activity
        // attached in the meantime is used.
        val mainActivity = if (mainActivityRef == null) null else mainActivityRef!!.get()
        if (mainActivity != null) {
          AlertUtils.applyConfiguration(mainActivity)
        }
      }
    }
  }

  fun getLastLocation(): Location? {
    return locationProvider.getLastLocation()
  }

  /** The app went to the background: location updates and beacon scans stop unless wanted there. */
  fun onResign() {
    synchronized(foregroundLock) {
      Timber.d("--- BACKGROUND ---")
      // STARTED, not CREATED, marks the background state. The beacon binding and the location
      // listener stay in place; only the foreground flag and scanning change.
      lifecycleRegistry.currentState = Lifecycle.State.STARTED
      locationProvider.isForeground = false
      beaconService?.setScanningEnabled(false)
    }
  }

  /** After a login: the consumer's wallet is fetched and the beacon service bound. */
  fun startPersistentServices() {
    // Binding is skipped when already bound, while a wallet search is sent on every call.
    bindBeaconService()
    searchWallet()
  }

  /**
   * A null count becomes 0. That resets the stored unread count when push is on, and returns false
   * without changes when it is off.
   */
  fun updateBadge(count: Int?): Boolean = updateUnreadWalletWithPush(count ?: 0)

  fun getImageBaseUrl(): String = getString(R.string.sdk_server_url)

  /** The app's image loader (Glide for the application context). */
  fun getImageLoader(): RequestManager = Glide.with(this)

  /** Moves the wallet badge by delta, e.g. +1 when an item is saved; never below 0. */
  fun changeMyStuffCount(delta: Int) {
    // Only the in-app badge is refreshed; the launcher badge keeps its value. For example, a
    // stored 2 with a delta of -3 gives 0.
    val count = Math.max(0, userPrefs.getUnreadWalletCount() + delta)
    userPrefs.preferences.edit().putInt(AppPreferences.KEY_UNREAD_WALLET, count).apply()
    updateUnreadBadge(null, count)
  }

  /**
   * Null when no main activity is attached or it has been garbage-collected.
   */
  fun getAlertManager(): AlertManager? = getMainActivityRef().get()?.lowerDialogManager

  private inner class PushInitListener : AppCache.ConfigurationListener {
    /**
     * initPush checks pushInitialized itself, so a configuration that loads again does not repeat
     * push setup.
     */
    override fun onConfigurationLoaded() {
      initPush()
    }
  }

}
