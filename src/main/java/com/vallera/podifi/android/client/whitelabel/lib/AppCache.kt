package com.vallera.podifi.android.client.whitelabel.lib

import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.sdk.model.Configuration
import com.vallera.podifi.android.sdk.model.HeroImage
import com.vallera.podifi.android.sdk.model.LoyaltyScheme
import com.vallera.podifi.android.sdk.model.Offer
import com.vallera.podifi.android.sdk.model.Site
import com.vallera.podifi.android.sdk.model.Tag
import settings.AppSettings
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's configuration and content cache, filled from the search results: the configuration
 * (as an [AppSettings]), hero, welcome and menu images, tags, sites, the consumer's wallet ("my
 * stuff") and the offers and schemes found nearby, in keyed lists. Listeners hear of each update.
 */
class AppCache(val context: WhiteLabelApplication) {

  /**
   * Told of cache updates. Every method does nothing unless overridden.
   */
  abstract class AppStateListener {
    /** Any list or the configuration changed. */
    open fun onCacheUpdated() {}
    /** The configuration changed (the main screen checks the app version). */
    open fun onConfigurationUpdated() {}
    open fun onHeroImagesUpdated() {}
    open fun onWelcomeImagesUpdated() {}
    /** The menu pages changed (the main screen updates its menu). */
    open fun onPagesUpdated() {}
    open fun onSitesUpdated() {}
    open fun onSearchDisplayablesUpdated(tag: String?) {}
    /** The wallet changed (the main screen updates its badge count). */
    open fun onMyStuffUpdated() {}
    /** The wallet is out of date and must be fetched again. */
    open fun onWalletRefreshRequested() {}
    open fun onAppForeground() {}
  }

  /** Told once, when the first configuration arrives. */
  interface ConfigurationListener {
    fun onConfigurationLoaded()
  }

  /** The keyed lists: "list.heroimages", "list.welcomeimages", "list.tags", "list.mystuff", "list.searchdisp.<tag>". */
  val store: MutableMap<String, List<*>> = ConcurrentHashMap()

  private val listeners = CopyOnWriteArrayList<AppStateListener>()
  private val configurationListeners = CopyOnWriteArrayList<ConfigurationListener>()

  @Volatile
  private var settingsStore: AppSettings? = null

  @Volatile
  private var loadedConfiguration = false

  @Volatile
  private var siteList: List<Site> = emptyList()

  @Volatile
  private var menuImageList: List<HeroImage> = emptyList()

  // ---- configuration

  /** The configuration; before the server sends one, the one saved last time or an empty one. */
  val configuration: AppSettings
    get() {
      settingsStore?.let { return it }
      synchronized(this) {
        val loaded = settingsStore ?: AppSettings(context, context.userPrefs.loadAppConfiguration()?.configuration)
        settingsStore = loaded
        return loaded
      }
    }

  fun getSettings(): AppSettings = configuration

  fun hasConfiguration(): Boolean = loadedConfiguration

  /** Takes the server's configuration, saves it for the next start and tells the listeners. */
  fun setConfiguration(configuration: Configuration) {
    val settings = AppSettings(context, configuration)
    val first: Boolean
    synchronized(this) {
      settingsStore = settings
      first = !loadedConfiguration
      loadedConfiguration = true
    }
    context.userPrefs.saveAppConfiguration(settings)
    if (first) {
      for (l in configurationListeners) l.onConfigurationLoaded()
    }
    notifyAll {
      it.onConfigurationUpdated()
      it.onCacheUpdated()
    }
  }

  fun addConfigurationListener(listener: ConfigurationListener) {
    configurationListeners.addIfAbsent(listener)
  }

  // ---- listeners

  fun addListener(listener: AppStateListener) {
    listeners.addIfAbsent(listener)
  }

  fun removeListener(listener: AppStateListener) {
    listeners.remove(listener)
  }

  private fun notifyAll(event: (AppStateListener) -> Unit) {
    for (l in listeners) event(l)
  }

  /** The app came back to the foreground. */
  fun notifyAppForeground() = notifyAll { it.onAppForeground() }

  // ---- keyed lists

  fun putList(key: String, list: List<*>?) {
    if (list == null) store.remove(key) else store[key] = ArrayList(list)
    when {
      key == KEY_HERO_IMAGES -> notifyAll { it.onHeroImagesUpdated() }
      key == KEY_WELCOME_IMAGES -> notifyAll { it.onWelcomeImagesUpdated() }
      key == KEY_MY_STUFF -> notifyAll { it.onMyStuffUpdated() }
      key.startsWith(KEY_SEARCH_DISPLAYABLES) -> {
        val tag = key.substring(KEY_SEARCH_DISPLAYABLES.length).ifEmpty { null }
        notifyAll { it.onSearchDisplayablesUpdated(tag) }
      }
    }
    notifyAll { it.onCacheUpdated() }
  }

  @Suppress("UNCHECKED_CAST")
  private fun <T> list(key: String): List<T> = (store[key] as List<T>?) ?: emptyList()

  // ---- images and menu

  val heroImages: List<HeroImage>
    get() = list(KEY_HERO_IMAGES)

  val welcomeImages: List<HeroImage>
    get() = list(KEY_WELCOME_IMAGES)

  fun setMenuImages(value: List<HeroImage>?) {
    menuImageList = if (value == null) emptyList() else ArrayList(value)
    notifyAll {
      it.onPagesUpdated()
      it.onCacheUpdated()
    }
  }

  /** The menu pages; the bottom menu is hidden while there are none. */
  fun menuItems(): List<HeroImage> = menuImageList

  // ---- tags

  fun getTags(): List<Tag> = list(KEY_TAGS)

  /** The tag whose key or name is the given resource. */
  fun getTag(resource: String?): Tag? =
      if (resource == null) null else getTags().firstOrNull { it.tagKey == resource || it.name == resource }

  // ---- sites

  fun getSites(): List<Site> = siteList

  fun setSites(value: List<Site>?) {
    siteList = if (value == null) emptyList() else ArrayList(value)
    notifyAll {
      it.onSitesUpdated()
      it.onCacheUpdated()
    }
  }

  fun sites(): ArrayList<Site> = ArrayList(siteList)

  fun clearSites() {
    setSites(null)
  }

  fun getSite(siteKey: String?): Site? = siteList.firstOrNull { it.siteKey == siteKey }

  /** The sites that hold the offers and schemes of the tag with this name. */
  fun getBranchesForTag(tagName: String?): List<Site> {
    val keys = getForTag(tagName).mapNotNull { it.site?.siteKey }.toSet()
    return siteList.filter { it.siteKey in keys }
  }

  // ---- offers and schemes found nearby

  /** The nearby cards, all (tag null) or those of one tag. */
  fun setSearchDisplayables(tag: String?, cards: List<DisplayableCard?>) {
    putList(KEY_SEARCH_DISPLAYABLES + (tag ?: ""), cards.filterNotNull())
  }

  fun getForTag(tag: String?): List<DisplayableCard> = list(KEY_SEARCH_DISPLAYABLES + (tag ?: ""))

  fun getAll(): List<DisplayableCard> = getForTag(null)

  fun clearNearby() {
    val keys = store.keys.filter { it.startsWith(KEY_SEARCH_DISPLAYABLES) }
    for (key in keys) store.remove(key)
    notifyAll { it.onSearchDisplayablesUpdated(null) }
  }

  // ---- the consumer's wallet ("my stuff")

  /** The wallet, against which shown cards are brought up to date. */
  fun getWalletCards(): List<DisplayableCard> = list(KEY_MY_STUFF)

  fun setWallet(cards: List<DisplayableCard?>) {
    putList(KEY_MY_STUFF, cards.filterNotNull())
  }

  /** Adds a card to the wallet, replacing the card of the same item. */
  fun addWalletItem(card: DisplayableCard) {
    synchronized(this) {
      val list = ArrayList(getWalletCards())
      val index = list.indexOfFirst { it.matches(card) }
      if (index >= 0) list[index] = card else list.add(card)
      putList(KEY_MY_STUFF, list)
    }
  }

  /** The wallet is out of date: screens showing it ask the server again. */
  fun invalidateWallet() {
    notifyAll { it.onWalletRefreshRequested() }
  }

  fun clearWallet() {
    putList(KEY_MY_STUFF, null)
  }

  /** Forgets what belongs to the signed-in consumer. */
  fun clearSession() {
    clearWallet()
    clearNearby()
  }

  /** Every card held: the wallet first, then the nearby ones. */
  val displayables: List<DisplayableCard>
    get() {
      val result = ArrayList<DisplayableCard>(getWalletCards())
      for ((key, value) in store) {
        if (key.startsWith(KEY_SEARCH_DISPLAYABLES)) {
          for (item in value) if (item is DisplayableCard) result.add(item)
        }
      }
      return result
    }

  fun getOffer(key: String?): Offer? =
      displayables.firstOrNull { it.isOffer && it.key == key }?.item as Offer?

  /** The scheme with this key, from the wallet first and, when allowed, from the nearby ones. */
  fun getLoyaltyScheme(key: String?, includeNearby: Boolean): LoyaltyScheme? {
    val cards = if (includeNearby) displayables else getWalletCards()
    return cards.firstOrNull { it.isLoyaltyScheme && it.key == key }?.item as LoyaltyScheme?
  }

  companion object {
    const val KEY_HERO_IMAGES = "list.heroimages"
    const val KEY_WELCOME_IMAGES = "list.welcomeimages"
    const val KEY_TAGS = "list.tags"
    const val KEY_MY_STUFF = "list.mystuff"
    const val KEY_SEARCH_DISPLAYABLES = "list.searchdisp."
  }
}
