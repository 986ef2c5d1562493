package app.screens

import android.view.View

/** The full-screen site locator's close button (mode 3): leaves the screen like back does. */
class ButtonClickAction(private val fragment: SiteLocatorFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 3 && fragment.isAdded) {
            fragment.activity?.onBackPressed()
        }
    }
}
