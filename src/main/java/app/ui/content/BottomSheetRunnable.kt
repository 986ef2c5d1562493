package app.ui.content

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * Moves a bottom sheet that starts hidden into its target state once its root is attached. A
 * full-height sheet opens expanded, any other one collapsed at its peek height.
 */
class BottomSheetRunnable(
    private val behaviour: BottomSheetBehavior<*>,
    private val displayAttributes: DisplayAttributes,
    private val targetState: Int
) : Runnable {
    override fun run() {
        if (!displayAttributes.fullHeight) {
            displayAttributes.peekHeight?.let { behaviour.peekHeight = it }
        }
        behaviour.state = targetState
    }
}
