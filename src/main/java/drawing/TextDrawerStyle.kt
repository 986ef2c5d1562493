package drawing

import android.graphics.Typeface

/**
 * How a [TextDrawer] writes its text over a hero image. Alignments are "left", "center" or "right"
 * and "top", "center" or "bottom"; a text size of 0 fits the text to the area it is drawn in.
 */
interface TextDrawerStyle {
    fun getTypeface(): Typeface
    fun getVerticalAlign(): String?
    fun getTextSize(): Float
    fun getTextAlign(): String?
    fun getTextColor(): Int
    fun getTextPadding(): Float
    fun getTextOnImage(): String?
}
