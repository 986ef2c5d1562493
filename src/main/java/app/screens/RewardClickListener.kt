package app.screens

import android.view.View
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard

/**
 * The reward button of a reward offer card: opens the card's detail, where the reward is shown.
 */
class RewardClickListener(
    private val fragment: BasePagingListFragment,
    private val displayable: DisplayableCard,
    private val cardView: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.isAdded) {
            fragment.onItemClick(displayable, cardView)
        }
    }
}
