package drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * A counter badge over a hero image: a circle in [color] at the top right corner, a third of the
 * image's shorter side across, with the [drawer]'s text inside it.
 */
class DrawerHolder(val color: Int) {

    var drawer: TextDrawer? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun draw(canvas: Canvas, width: Int, height: Int) {
        val diameter = minOf(width, height) / 3f
        if (diameter <= 0f) return
        val margin = diameter / 4
        val bounds = RectF(width - margin - diameter, margin, width - margin, margin + diameter)
        paint.color = color
        canvas.drawOval(bounds, paint)
        drawer?.drawIn(canvas, bounds)
    }
}
