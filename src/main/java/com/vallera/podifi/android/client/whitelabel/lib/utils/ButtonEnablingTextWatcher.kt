package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.widget.Button

/**
 * Enables the button while [shouldEnable] holds for the watched text.
 */
abstract class ButtonEnablingTextWatcher(button: Button?) : TextValidator(button) {
  abstract fun shouldEnable(s: CharSequence): Boolean

  override fun isValid(text: CharSequence?): Boolean = shouldEnable(text ?: "")
}
