/*
 * Fills a site row from a card's site: the name, an address built from the fields listed in the
 * CardAddressFields resource, the distance with its unit, and the site's picture loaded through
 * the fragment. Each optional part is hidden when it has nothing to show.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import androidx.fragment.app.Fragment
import com.imocarwash.belux.R
import com.vallera.podifi.android.sdk.model.Site

/**
 * A nearby-site row of a detail screen: name, address, distance and picture of the card's site.
 */
object SiteCardBinder {
  @JvmStatic
  fun bind(holder: SiteViewHolder, card: DisplayableCard?, fragment: Fragment) {
    // A card without a site leaves the holder unchanged.
    val site: Site = card?.site ?: return
    val context = holder.itemView.context
    val app = AppUtils.getApplication(context)
    holder.titleText.text = site.name
    val address = AddressHelper.buildAddress(null, site, context.resources.getStringArray(R.array.CardAddressFields).toList())
    holder.addressText.text = address
    holder.addressText.visibility = if (address.isEmpty()) View.GONE else View.VISIBLE
    val distance = if (app != null) LocationUtils.getDistanceFor(app, site.location) else null
    if (distance != null) {
      holder.distanceText.text = distance + " " + LocationUtils.getDistanceUnit(context)
      holder.distanceText.visibility = View.VISIBLE
    } else {
      holder.distanceText.visibility = View.GONE
    }
    val imageUrl = site.imageUrl
    // The picture is loaded only while the fragment is added and a url exists; otherwise the image
    // view is hidden.
    if (!imageUrl.isNullOrEmpty() && fragment.isAdded && app != null) {
      holder.resourceImage.visibility = View.VISIBLE
      ImageLoader.loadUrlImageForFragment(fragment, ImageLoader.createGlideUrl(app.userAgent, imageUrl), holder.resourceImage)
    } else {
      holder.resourceImage.visibility = View.GONE
    }
  }
}
