package drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The stamp counter of a loyalty hero: the text centred in the badge, inside a ring in the text
 * colour.
 */
class LoyaltyDrawer(style: LoyaltyDrawerStyle) : TextDrawer(style) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.STROKE }

    override fun drawIn(canvas: Canvas, bounds: RectF) {
        ringPaint.color = style.getTextColor()
        ringPaint.strokeWidth = bounds.width() * 0.05f
        val inset = ringPaint.strokeWidth
        canvas.drawOval(RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset), ringPaint)
        super.drawIn(canvas, bounds)
    }
}
