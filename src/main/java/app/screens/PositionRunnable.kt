package app.screens

/** Moves the detail pager to a page once its pages exist, without animating. */
class PositionRunnable(private val fragment: DetailFragment, private val position: Int) : Runnable {
    override fun run() {
        val pager = fragment.pager ?: return
        if (position < (pager.adapter?.itemCount ?: 0)) {
            pager.setCurrentItem(position, false)
        }
    }
}
