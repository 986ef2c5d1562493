package app.navigation

import com.vallera.podifi.android.client.whitelabel.lib.AppCache
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/**
 * The list of items the detail screen swipes through. The items are read from the app cache on
 * each call; a registered listener hears of every cache update until it is unregistered.
 */
abstract class SwipeModel<T>(protected val application: WhiteLabelApplication) {

    private var cacheListener: AppCache.AppStateListener? = null

    abstract val items: List<T>

    protected abstract fun keyOf(item: T): String?

    /** Position of the item with this key, or -1. The transaction id only names the detail page. */
    fun indexOf(key: String?, transactionId: String?): Int {
        if (key == null) {
            return -1
        }
        return items.indexOfFirst { keyOf(it) == key }
    }

    fun register(listener: SwipeListener) {
        unregister()
        val cacheListener = object : AppCache.AppStateListener() {
            override fun onCacheUpdated() {
                listener.onUpdate()
            }

            override fun onMyStuffUpdated() {
                listener.onUpdate()
            }
        }
        this.cacheListener = cacheListener
        application.appCache.addListener(cacheListener)
    }

    fun unregister() {
        cacheListener?.let { application.appCache.removeListener(it) }
        cacheListener = null
    }
}
