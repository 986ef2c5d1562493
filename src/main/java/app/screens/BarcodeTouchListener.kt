package app.screens

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** A tap on the site detail's barcode tells the navigator (which closes the barcode view). */
class BarcodeTouchListener(private val fragment: SiteDetailFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && fragment.isAdded) {
            (fragment.screenCallbacks as SiteDetailFragment.SiteDetailListener).onSiteDetailBarcodeClicked()
        }
        return true
    }
}
