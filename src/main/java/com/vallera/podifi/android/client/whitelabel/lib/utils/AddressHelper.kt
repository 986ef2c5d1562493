package com.vallera.podifi.android.client.whitelabel.lib.utils

import com.vallera.podifi.android.sdk.model.Site

/**
 * Address lines of a site for its card.
 */
object AddressHelper {
  /**
   * The site's address fields named in fields ("addressLineOne", "addressLineTwo", "city",
   * "postCode"), in that order, without the empty ones, joined by ", ". "" without a site.
   */
  @JvmStatic
  fun buildAddress(binder: LoyaltyItemBinder?, site: Site?, fields: List<String>): String {
    val address = site?.address ?: return ""
    return fields.mapNotNull { field ->
      when (field) {
        "addressLineOne" -> address.addressLineOne
        "addressLineTwo" -> address.addressLineTwo
        "city" -> address.city
        "postCode" -> address.postCode
        else -> null
      }
    }.filter { it.isNotBlank() }.joinToString(", ")
  }
}
