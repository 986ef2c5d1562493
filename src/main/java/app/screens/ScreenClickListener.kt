package app.screens

import android.view.View

/**
 * Buttons that leave a screen, chosen by mode: 0 the empty wallet's "go to welcome", 2 the set
 * password screen's close button.
 */
class ScreenClickListener(private val fragment: BaseFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!fragment.isAdded) return
        when (mode) {
            0 -> (fragment.screenCallbacks as EmptyWalletFragment.EmptyWalletListener)
                .onEmptyWalletGoToWelcomeClicked(fragment.displayAttributes)
            2 -> (fragment.screenCallbacks as SetPasswordFragment.SetPasswordCloseListener)
                .onSetPasswordCloseButtonPressed()
        }
    }
}
