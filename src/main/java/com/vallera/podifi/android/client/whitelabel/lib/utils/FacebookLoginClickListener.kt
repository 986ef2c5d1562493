package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.content.DialogInterface
import com.facebook.login.widget.LoginButton

/**
 * A dialog button that starts the Facebook login again.
 */
class FacebookLoginClickListener(private val loginButton: LoginButton) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    dialog?.dismiss()
    loginButton.performClick()
  }
}
