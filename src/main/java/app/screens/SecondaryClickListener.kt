package app.screens

import android.view.View

/** The site detail's second button (mode 3): closes the detail. */
class SecondaryClickListener(private val fragment: SiteDetailFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 3 && fragment.isAdded) {
            fragment.activity?.onBackPressed()
        }
    }
}
