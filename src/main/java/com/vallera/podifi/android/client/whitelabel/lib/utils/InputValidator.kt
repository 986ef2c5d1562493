package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.widget.Button

/**
 * Validator of a password editor's input: enables the button while the input is valid (see
 * [TextValidator]).
 */
abstract class InputValidator(button: Button?) : TextValidator(button)
