package app.screens

/** After the site detail's first layout, fits the footer and the content width. */
class RevealRunnable(private val fragment: SiteDetailFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.isAdded && fragment.view != null) {
            fragment.adjustFooterHeight()
            fragment.fillContentWidth()
        }
    }
}
