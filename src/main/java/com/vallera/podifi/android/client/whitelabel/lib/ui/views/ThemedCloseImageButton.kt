/*
 * Image button whose layered drawable is recoloured on attach. The background layer takes the
 * theme's primary colour, and the two rotated cross layers get the actionBarText colour as an
 * SRC_OVER colour filter. ThemeHelper reads the XML attributes at construction and resolves the
 * colours. A missing layer or one of another drawable type is skipped, and a drawable that is not
 * a LayerDrawable leaves the button unchanged.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import app.ui.content.ThemeHelper

class ThemedCloseImageButton(context: Context, attrs: AttributeSet): AppCompatImageButton(context, attrs) {

    val helper = ThemeHelper(context)

    init {
        helper.setup(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val layer = drawable as? LayerDrawable ?: return
        (layer.findDrawableByLayerId(R.id.close_button_background) as? GradientDrawable)
          ?.setColor(helper.resolveColor(ThemeHolder.ThemeColor.primary))
        (layer.findDrawableByLayerId(R.id.close_button_cross_brtl) as? RotateDrawable)?.drawable.let {
            // A null inner drawable passes through the safe cast as null, so the filter call after
            // it is skipped.
            it as? GradientDrawable
        }?.setColorFilter(helper.resolveColor(ThemeHolder.ThemeColor.actionBarText), PorterDuff.Mode.SRC_OVER)
        (layer.findDrawableByLayerId(R.id.close_button_cross_trbl) as? RotateDrawable)?.drawable.let {
            it as? GradientDrawable
        }?.setColorFilter(helper.resolveColor(ThemeHolder.ThemeColor.actionBarText), PorterDuff.Mode.SRC_OVER)
    }

}
