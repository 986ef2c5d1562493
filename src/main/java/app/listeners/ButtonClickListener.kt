package app.listeners

import android.view.View
import app.screens.LoyaltyCardFragment
import app.screens.LoyaltyDetailFragment

/** The points card's save button: asks the navigator to save the card to the wallet. */
class ButtonClickListener(private val fragment: LoyaltyCardFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isAdded) return
        val scheme = fragment.loyaltyScheme ?: return
        (fragment.screenCallbacks as LoyaltyDetailFragment.Listener).onLoyaltyDetailSaveClicked(scheme)
    }
}
