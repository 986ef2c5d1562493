package markers

import com.google.android.gms.maps.model.LatLng
import com.vallera.podifi.android.sdk.model.Site

/**
 * A site shown as one item on the site locator map. Its position is the site's location, or
 * null for a site without one.
 */
open class ClusterSite(val site: Site) {
    @JvmField
    val position: LatLng? = site.location?.let { LatLng(it.latitude, it.longitude) }

    override fun toString(): String = site.name ?: ""
}
