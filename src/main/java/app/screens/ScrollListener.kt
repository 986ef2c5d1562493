package app.screens

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Stops any running animation on a list row when it scrolls out of view, so a recycled row never
 * shows the end of another row's animation.
 */
class ScrollListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {}

    override fun onChildViewDetachedFromWindow(view: View) {
        view.clearAnimation()
    }
}
