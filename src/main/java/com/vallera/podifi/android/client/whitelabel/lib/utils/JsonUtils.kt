package com.vallera.podifi.android.client.whitelabel.lib.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import timber.log.Timber

/**
 * The app's JSON mapper (Jackson). Fields the app does not know are ignored.
 */
object JsonUtils {
  @JvmField
  val objectMapper: ObjectMapper = ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

  @JvmField
  val mapper: ObjectMapper = objectMapper

  /** The object a JSON text describes, or null for a missing text or one that cannot be read. */
  fun <T> fromJson(json: String?, type: Class<T>): T? {
    if (json.isNullOrBlank()) return null
    return try {
      objectMapper.readValue(json, type)
    } catch (e: Exception) {
      Timber.w(e, "Could not read JSON as %s", type.simpleName)
      null
    }
  }
}
