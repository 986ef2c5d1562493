package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

/**
 * Enables the button while the watched text is valid.
 */
abstract class TextValidator(private val button: Button?) : TextWatcher {
  abstract fun isValid(text: CharSequence?): Boolean

  /** Checks the text now, e.g. after it was set before the validator was attached. */
  fun validate(text: CharSequence?) {
    button?.isEnabled = isValid(text)
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable?) = validate(s)
}
