/*
 * A stamp-counter image button that takes its circle colours from the theme when it is attached to
 * a window. It only acts when its drawable is a LayerDrawable: the counter_circle_oval layer's
 * shape gets the background colour, and the shape inside the counter_circle_rotation
 * RotateDrawable gets the text colour as a colour filter. Each lookup uses a safe cast, so a
 * missing layer or a different drawable type only skips that one recolouring.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.ui.content.ThemeHelper
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder

class ThemedStampCounterImageButton(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageButton(context, attrs) {
    val helper = ThemeHelper(getContext())

    init {
        // The helper is set up with the XML attributes during construction, before any
        // resolveColor call made later in onAttachedToWindow.
        helper.setup(attrs)
    }

    /**
     * Runs on every attach, so the colours are set again each time the view returns to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val layerDrawable: LayerDrawable? = getDrawable() as? LayerDrawable
        val circleBackground: GradientDrawable? =
            layerDrawable?.findDrawableByLayerId(R.id.counter_circle_oval) as? GradientDrawable
        circleBackground?.setColor(helper.resolveColor(ThemeHolder.ThemeColor.stampCounterBackground))
        val circleCustomColour: GradientDrawable? =
            ((layerDrawable?.findDrawableByLayerId(R.id.counter_circle_rotation) as? RotateDrawable)?.drawable as? GradientDrawable)
        // With SRC_OVER, an opaque colour covers the shape's own pixels and a translucent one
        // blends over them.
        circleCustomColour?.setColorFilter(
            helper.resolveColor(ThemeHolder.ThemeColor.stampCounterText),
            PorterDuff.Mode.SRC_OVER
        )
    }
}
