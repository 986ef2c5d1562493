package drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Writes the style's text over an image. [heightPosition], when above 0, puts the text's middle at
 * that fraction of the height (0.5 is the middle) instead of using the vertical alignment.
 */
open class TextDrawer(val style: TextDrawerStyle) {

    var heightPosition: Double? = null

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Draws over the whole image. */
    fun draw(canvas: Canvas, width: Int, height: Int) {
        drawIn(canvas, RectF(0f, 0f, width.toFloat(), height.toFloat()))
    }

    /** Draws inside the given bounds; nothing is drawn without text. */
    open fun drawIn(canvas: Canvas, bounds: RectF) {
        val text = style.getTextOnImage()
        if (text.isNullOrEmpty() || bounds.isEmpty) return
        val padding = style.getTextPadding()
        paint.typeface = style.getTypeface()
        paint.color = style.getTextColor()
        paint.textSize = if (style.getTextSize() > 0f) style.getTextSize() else bounds.height() * 0.4f
        val textWidth = paint.measureText(text)
        val x = when (style.getTextAlign()?.lowercase()) {
            "left" -> bounds.left + padding
            "right" -> bounds.right - padding - textWidth
            else -> bounds.centerX() - textWidth / 2
        }
        // Offset from the text's middle to its baseline.
        val middleToBaseline = -(paint.ascent() + paint.descent()) / 2
        val position = heightPosition
        val y = if (position != null && position > 0.0) {
            bounds.top + (bounds.height() * position).toFloat() + middleToBaseline
        } else {
            when (style.getVerticalAlign()?.lowercase()) {
                "top" -> bounds.top + padding - paint.ascent()
                "bottom" -> bounds.bottom - padding - paint.descent()
                else -> bounds.centerY() + middleToBaseline
            }
        }
        canvas.drawText(text, x, y, paint)
    }
}
