package app.screens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Once the search panel has slid up, it counts as open and the location button hides. */
class SearchPanelShownListener(private val fragment: SiteLocatorFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.searchPanelExpanded = true
        fragment.fab?.visibility = View.GONE
    }
}
