package app.navigation

/** Told when the items of a [SwipeModel] have changed, so the swiped pages are rebuilt. */
interface SwipeListener {
    fun onUpdate()
}
