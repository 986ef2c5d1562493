// Stand-in for the maps utility library's Cluster (android-maps-utils): the items that one pin
// stands for. See README "Stand-ins".
package com.google.maps.android.clustering

interface Cluster<T> {
    val items: Collection<T>
}
