package app.ui.content

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import app.screens.PromoSubmitClickListener

/**
 * Creates bottom sheet views and finds or dismisses the sheet fragment on top of the back stack.
 */
object BottomSheetHelper {

    // Helper for getting access to fragment and check if provided fragment is bottom sheet.
    class FragmentLookup {
        /**
         * Find container fragment of bottom sheet. If fragment is not found, null is returned. It
         * searches the fragment of the last back stack entry using [DisplayAttributes].
         *
         * @param activity Activity to contain the fragment.
         * @return Fragment found or null if fragment is not found.
         */
        fun findBottomSheet(activity: FragmentActivity?): Fragment? {
            // A null activity has no sheet.
            if (activity == null) return null

            // Check the fragment of the last back stack entry; if its arguments contain
            // DisplayAttributes with isBottomSheet == true, return that fragment.
            val manager = activity.supportFragmentManager

            // Get last fragment manager backstack entry.
            val count = manager.backStackEntryCount
            // Only the last back stack entry is examined. Its name must equal the fragment's
            // simple class name, and the first fragment with that name is checked.
            if (count > 0) {
                val entry = manager.getBackStackEntryAt(count - 1)
                val name = entry.name
                for (fragment in manager.fragments) {
                    // Compare fragment name.
                    if (fragment.javaClass.simpleName == name) {
                        // On bottom sheets display arguments will be set, look for values.
                        val arguments = fragment.arguments
                        if (arguments != null) {
                            val args = arguments.keySet()
                            for (arg in args) {
                                // Any argument value of type DisplayAttributes counts, whatever
                                // its key.
                                val displayAttributes = arguments[arg] as? DisplayAttributes
                                if (displayAttributes != null && displayAttributes.isBottomSheet) {
                                    // Return first fragment which has value of isBottomSheet == true.
                                    return fragment
                                }
                            }
                        }
                    }
                }
            }

            // Else return null.
            return null
        }

        /**
         * Builds the wrapper with the given layout inside content_container and configures the
         * behaviour from displayAttributes. The application context must be a
         * WhiteLabelApplication.
         */
        fun createBottomSheet(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int,
                            displayAttributes: DisplayAttributes): View {
            val rootView: View = inflater.inflate(R.layout.bottom_sheet_wrapper, container, false)
            val rootGroup = rootView as ViewGroup
            // Inflated against rootGroup so it gets matching layout params, then added to
            // content_container.
            val contentView: View = inflater.inflate(layoutId, rootGroup, false)

            // Add content view to sheet container.
            val sheetWrapper: ViewGroup = rootGroup.findViewById<View>(R.id.content_container) as ViewGroup
            sheetWrapper.addView(contentView)

            // Create bottom sheet behaviour from behaviour container.
            val behaviour = BottomSheetBehavior.from(rootGroup.findViewById<View>(R.id.behaviour_container))
            behaviour.isFitToContents = true
            // With skipCollapsed, a sheet hidden after being expanded skips the collapsed state.
            behaviour.skipCollapsed = true

            // Hide close bar unless the display attributes ask for it.
            if (!displayAttributes.showCloseBar) {
                val actionBar: View? = rootGroup.findViewById(R.id.close_bar)
                if (actionBar != null) {
                    actionBar.visibility = View.GONE
                }
            }

            // Rounded background of the sheet, tinted with the card base color.
            val containerBackground = UiHelper.createRoundedShapeDrawable(64f)

            val app: WhiteLabelApplication = rootGroup.context.applicationContext as WhiteLabelApplication
            val holder: ThemeHolder = app.appCache.configuration.themeHolder

            containerBackground.setTint(holder.getColour(ThemeHolder.ThemeColor.cardBase))

            val containerView: View = rootGroup.findViewById(R.id.behaviour_container)
            containerView.background = containerBackground

            // Prepare state in which shall be bottom sheet put into and set its corresponding values.
            val targetVisualState: Int
            // Full height means expanded and hideable. Otherwise the sheet is collapsed, not
            // hideable, peeking peekHeight, else peekRatio of the screen height.
            if (displayAttributes.fullHeight) {
                targetVisualState = BottomSheetBehavior.STATE_EXPANDED
                behaviour.isHideable = true
            } else {
                targetVisualState = BottomSheetBehavior.STATE_COLLAPSED
                behaviour.isHideable = false
                behaviour.peekHeight = displayAttributes.peekHeight ?: (UiHelper.getDisplaySize(rootGroup.context).y * displayAttributes.peekRatio).toInt()
            }

            // Start hidden; the target state is applied by the posted runnable.
            behaviour.state = BottomSheetBehavior.STATE_HIDDEN

            // Add callback that restyles the sheet on state changes.
            val stateCallback = BottomSheetStateCallback(rootGroup, behaviour)
            // Registered only after the hidden state is set, because the callback pops the back
            // stack whenever it sees the hidden state.
            behaviour.addBottomSheetCallback(stateCallback)

            // Fetch background backdrop container and define closing logic.
            val containerFrame: View = rootGroup.findViewById(R.id.backdrop_container)
            if (displayAttributes.dismissOnBackdropTap) {
                containerFrame.setOnClickListener(PromoSubmitClickListener(behaviour,
                        BottomSheetBehavior.STATE_COLLAPSED))
            } else {
                // Without a click listener the backdrop consumes no taps and draws no background.
                containerFrame.isClickable = false
                containerFrame.isFocusable = false
                containerFrame.background = null
            }

            // Post the transition to the target state.
            rootGroup.post(BottomSheetRunnable(behaviour, displayAttributes, targetVisualState))

            // View.post defers the target-state runnable until the root is attached.
            return rootGroup
        }
    }

    // Lookup helper for managing fragment access.
    val lookup = FragmentLookup()

    /**
     * Dismiss bottom sheet if contained in given activity.
     * @param activity Activity to dismiss bottom sheet for.
     * @return True if bottom sheet was found and dismissed, false otherwise.
     */
    @JvmStatic
    fun dismissBottomSheet(activity: Activity?): Boolean {
        // Anything that is not a FragmentActivity returns false.
        val fragmentActivity = activity as? FragmentActivity
        if (fragmentActivity != null) {
            val fragment = lookup.findBottomSheet(fragmentActivity)
            if (fragment != null) {
                val fragmentView: View? = fragment.view
                val sheetBehaviour = if (fragmentView != null) {
                    // BottomSheetBehavior.from throws if behaviour_container has no bottom sheet
                    // behaviour. With no fragment view, the code falls through to the second
                    // branch.
                    BottomSheetBehavior.from(fragmentView.findViewById<View>(R.id.behaviour_container))
                } else {
                    null
                }

                // An expanded, non-hideable sheet is handled on the fragment view; otherwise the
                // sheet is dismissed on the main thread.
                return if (sheetBehaviour != null && sheetBehaviour.state == BottomSheetBehavior.STATE_EXPANDED &&
                        !sheetBehaviour.isHideable) {
                    // False is returned here even though a runnable is posted to the fragment
                    // view.
                    fragment.view?.post { sheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED }
                    false
                } else if (lookup.findBottomSheet(fragmentActivity) != null) {
                    UiHelper.runOnMainThread { fragmentActivity.supportFragmentManager.popBackStackImmediate() }
                    true
                } else {
                    false
                }
            }
        }

        return false
    }

    /**
     * Create configured bottom sheet view.
     *
     * @param inflater Inflater to be used to render view hierarchy.
     * @param container Container view group to be used for rendering view hierarchy.
     * @param layoutId Id of layout to be displayed.
     *
     * @return Configured view hierarchy root view group.
     */
    @JvmStatic
    fun createBottomSheet(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int): View {
        // Default display attributes for a bottom sheet.
        val arguments = DisplayAttributes(
                dismissOnBackdropTap = false,
                dismissive = false,
                fullHeight = false,
                showUpOption = false,
                showCloseBar = true,
                peekRatio = 0.7f
        )

        // These defaults give a collapsed, non-hideable sheet with a close bar, and backdrop taps
        // do nothing.
        return lookup.createBottomSheet(inflater, container, layoutId, arguments)
    }

    @JvmStatic
    fun hasBottomSheet(activity: FragmentActivity?): Boolean {
        // A null activity returns false.
        return activity != null && lookup.findBottomSheet(activity) != null
    }
}
