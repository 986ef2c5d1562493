package app.screens

import android.view.View
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceCardBinder

/**
 * The loyalty card's "details" button: shows the full terms once (mode 1 of the card binder) and
 * refits the footer; later taps do nothing.
 */
class TermsClickListener(
    private val adapter: LoyaltyDetailFragment.LoyaltySectionAdapter,
    private val fragment: LoyaltyDetailFragment,
    private val binder: ResourceCardBinder,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.termsExpanded || !fragment.isAdded) return
        fragment.termsExpanded = true
        binder.setMode(mode)
        view.visibility = View.GONE
        view.setOnClickListener(null)
        fragment.adjustFooterHeight()
        fragment.fillContentWidth()
    }
}
