package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.Context
import androidx.activity.ComponentActivity

/**
 * The screen an image is picked for: its activity registers the picker's result.
 */
class ImageSelectionHelper(val activity: ComponentActivity) {
  val context: Context
    get() = activity
}
