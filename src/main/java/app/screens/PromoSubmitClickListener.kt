package app.screens

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Small click actions, chosen by what they act on: a bottom sheet's backdrop closes the sheet; the
 * site detail's header image (kind 3) tells the navigator; the promo code screen's button (kind 1)
 * sends the code.
 */
class PromoSubmitClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (target) {
            is BottomSheetBehavior<*> -> target.state = BottomSheetBehavior.STATE_HIDDEN
            is SiteDetailFragment.SiteDetailAdapter -> {
                val fragment = target.fragmentRef.get() as? SiteDetailFragment ?: return
                if (kind == 3 && fragment.isAdded) {
                    (fragment.screenCallbacks as SiteDetailFragment.SiteDetailListener).onSiteDetailHeaderImageClicked()
                }
            }
            is PromoCodeFragment -> if (kind == 1) target.submitCode()
        }
    }
}
