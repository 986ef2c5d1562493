package com.vallera.podifi.android.client.whitelabel.lib.utils

/**
 * Told when the user changes a form field: a text field's new value, or a date picked.
 */
interface ChangeListener {
  fun onChange(value: String?) {}

  fun onDateModified() {}
}
