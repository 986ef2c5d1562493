package app.screens

import android.view.ViewTreeObserver

/** Redraws the site pins when the window regains focus (after a dialog or another app). */
class WindowFocusListener(private val fragment: SiteLocatorFragment) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && fragment.isResumed) {
            fragment.mapView?.onResume()
        }
    }
}
