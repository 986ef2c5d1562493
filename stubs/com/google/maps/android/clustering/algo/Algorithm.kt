// Stand-in for the maps utility library's cluster Algorithm (android-maps-utils): the item store
// of a ClusterManager, used under its lock as the library's algorithms are. See README
// "Stand-ins".
package com.google.maps.android.clustering.algo

import java.util.concurrent.locks.ReentrantLock

open class Algorithm<T> {
    private val lock = ReentrantLock()
    private val itemSet = LinkedHashSet<T>()

    val items: List<T>
        get() {
            lock()
            try {
                return ArrayList(itemSet)
            } finally {
                unlock()
            }
        }

    fun lock() = lock.lock()

    fun unlock() = lock.unlock()

    fun addItem(item: T): Boolean = itemSet.add(item)

    fun addItems(items: Collection<T>): Boolean = itemSet.addAll(items)

    fun clearItems() = itemSet.clear()
}
