package app.ui.content

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts margins (in dp) around every item of a list: the same left, right and top margin for all,
 * and a bottom margin that subclasses can choose per position ([defaultSpacing] unless
 * overridden).
 */
open class SpacingItemDecoration(
    private val left: Int,
    private val right: Int,
    private val top: Int,
    val defaultSpacing: Int
) : RecyclerView.ItemDecoration() {

    open fun spacingFor(position: Int): Int = defaultSpacing

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val bottom = if (position == RecyclerView.NO_POSITION) defaultSpacing else spacingFor(position)
        val density = view.resources.displayMetrics.density
        outRect.set((left * density).toInt(), (top * density).toInt(), (right * density).toInt(), (bottom * density).toInt())
    }
}
