package app.screens

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * A tap on a loyalty card's barcode turns the screen to full brightness, so a till can scan it; a
 * second tap gives the brightness back to the system.
 */
class BarcodeBrightnessListener(private val fragment: LoyaltyDetailFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return true
        val window = fragment.activity?.window ?: return true
        val attributes = window.attributes
        attributes.screenBrightness =
            if (attributes.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL) {
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            } else {
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            }
        window.attributes = attributes
        return true
    }
}
