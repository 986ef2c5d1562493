package app.ui.content

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication

/**
 * Draws the configured border (in dp) between tiles: each tile gets half of it on every side, so
 * two neighbours are a whole border apart and the outer edges get half.
 */
open class HeroBorderDecoration(app: WhiteLabelApplication, border: Number) : RecyclerView.ItemDecoration() {

    val halfBorderPx: Int = (border.toDouble() * app.resources.displayMetrics.density / 2).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(halfBorderPx, halfBorderPx, halfBorderPx, halfBorderPx)
    }
}
