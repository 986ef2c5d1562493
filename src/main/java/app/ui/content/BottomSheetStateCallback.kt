package app.ui.content

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import timber.log.Timber

/**
 * Restyles the wrapper built by createBottomSheet on every state change and removes the fragment
 * when the sheet hides. The container must hold behaviour_container, and content_container inside
 * backdrop_container.
 */
class BottomSheetStateCallback(
    private val container: View,
    private val behavior: BottomSheetBehavior<View>
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    @SuppressLint("WrongConstant")
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Fetch the elements of the bottom sheet wrapper that get restyled.
        val bottomSheetContainer = container.findViewById<View>(R.id.behaviour_container)
        // Both lookups must succeed. A missing backdrop_container fails on the chained call.
        val bottomSheetContentContainer =
            container.findViewById<View>(R.id.backdrop_container).findViewById<View>(
                R.id.content_container
            )

        // When the sheet gets hidden, pop the back stack immediately to remove this fragment.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            // A context that is not a FragmentActivity skips the pop. Any exception from the pop
            // is logged and not rethrown.
            try {
                val fragmentActivity = bottomSheet.context as? FragmentActivity
                fragmentActivity?.supportFragmentManager?.popBackStackImmediate()
            } catch (e: Exception) {
                Timber.d(e, "Failed to execute popBackStackImmediate on hidden state")
            }
        }

        // If the sheet is expanded and not hideable, reset the visual effects.
        if (newState == BottomSheetBehavior.STATE_EXPANDED && !behavior.isHideable) {
            // Remove the rounded corners when the sheet is fully expanded.
            val containerBackground = UiHelper.createRoundedShapeDrawable(0f)
            // The same zero-radius shape instance is shared by both views.
            bottomSheetContentContainer.background = containerBackground
            bottomSheetContainer.background = containerBackground

            // Drop the top padding of the bottom sheet container so the content stretches to top.
            bottomSheetContainer.setPadding(
                bottomSheetContentContainer.paddingLeft,
                0,
                bottomSheetContentContainer.paddingRight,
                bottomSheetContentContainer.paddingBottom
            )
        }

        // If current state is collapsed, boost bottom sheet look.
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            // A collapsed sheet shows its content from the top.
            bottomSheetContentContainer.scrollTo(0, 0)
            // Assign larger padding to content and make its background visible.
            val topPadding = UiHelper.dpToPx(5f, bottomSheetContentContainer.context).toInt()
            // The collapsed look uses a 64 radius, a black content background and a 5 dp top
            // padding on the container.
            val colorizedShape = UiHelper.createRoundedShapeDrawable(64f)
            colorizedShape.setTint(Color.BLACK)
            bottomSheetContentContainer.background = colorizedShape

            // Transparent rounded shape with elevation on the container, plus top padding.
            val roundedShape = UiHelper.createRoundedShapeDrawable(64f)
            roundedShape.setTint(Color.TRANSPARENT)
            bottomSheetContainer.background = roundedShape
            bottomSheetContainer.elevation = 5f
            // The left, right and bottom padding are copied from the content container. Only the
            // top changes, to 0 when expanded and 5 dp when collapsed.
            bottomSheetContainer.setPadding(
                bottomSheetContentContainer.paddingLeft,
                topPadding,
                bottomSheetContentContainer.paddingRight,
                bottomSheetContentContainer.paddingBottom
            )
        }
    }
}
