package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.navigation.NavigatorCallbacks
import app.screens.HeroImagesFragment
import com.vallera.podifi.android.sdk.model.HeroImage

/**
 * A tap on the verification bar of a hero asks the consumer to verify the e-mail address or phone
 * number the hero needs.
 */
class HeroTouchListener(private val fragment: HeroImagesFragment, private val image: HeroImage) : View.OnTouchListener {
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouch(view: View, event: MotionEvent): Boolean {
    if (event.action != MotionEvent.ACTION_UP) return true
    if (!fragment.isAdded) return false
    val verifyEmail = image.verificationMethod == HeroImage.HeroVerificationMethod.EMAIL
    UiHelper.showVerifyDialog(
        verifyEmail, fragment.screenCallbacks as NavigatorCallbacks, fragment.whiteLabelApplication,
        fragment, fragment.podifiSdk, fragment.verifyCallback)
    return true
  }
}
