package app.screens

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.NavigatorCallbacks
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.MainActivityView
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard
import com.vallera.podifi.android.sdk.PodifiSdk
import com.vallera.podifi.android.sdk.model.Invite
import android.widget.Toast

/**
 * Base of the app's screens: reaches the application, the SDK and the hosting main activity, shows
 * progress through the activity, and holds the screen's display attributes and menu key.
 */
abstract class BaseFragment : Fragment(), DismissableFragment {

    /** Callbacks of the invite screen, implemented by the navigator. */
    interface InviteCallbacks {
        fun onInviteCancelClicked(invite: Invite?, listener: ConfirmationListener?)
    }

    /** The attached activity, or null while detached. */
    @JvmField
    var activity: FragmentActivity? = null

    /** The attached main activity, or null while detached or hosted elsewhere. */
    @JvmField
    var hostActivity: MainActivityView? = null

    /** The display attributes the screen was opened with. */
    lateinit var openingAttributes: DisplayAttributes

    @JvmField
    var displayAttributes: DisplayAttributes? = null

    /** The key of the menu item that opened this screen; highlighted in the menu on resume. */
    @JvmField
    var menuItemKey: String? = null

    /** The screen's own toolbar, when it has one. */
    @JvmField
    var toolbar: androidx.appcompat.widget.Toolbar? = null

    /** Set when a reload was asked for while the screen could not run it. */
    @JvmField
    var refreshPending = false

    /** True while the screen's pull-to-refresh indicator is shown. */
    @JvmField
    var refreshing = false

    /** Whether pull-to-refresh is allowed at the current scroll position. */
    @JvmField
    var swipeRefreshEnabled = true

    /** The layout's pull-to-refresh view (id swipe_refresh), when the screen has one. */
    @JvmField
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var appRef: WhiteLabelApplication? = null

    val whiteLabelApplication: WhiteLabelApplication
        get() = appRef ?: (requireContext().applicationContext as WhiteLabelApplication).also { appRef = it }

    val podifiSdk: PodifiSdk
        get() = whiteLabelApplication.sdk

    val navigator: NavigatorCallbacks?
        get() = hostActivity?.navigator

    /** The navigator, which implements every screen's listener interface. */
    val screenCallbacks: Any?
        get() = navigator

    open val title: String?
        get() = null

    open fun title(): String? = title

    open val themeStatusBarColor: Int?
        get() = null

    open val actionBarHelper: ContextHelper?
        get() = (activity as? WhiteLabelMainActivity)?.resourceHelper

    open fun hasToggleToolbar(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as? FragmentActivity
        hostActivity = context as? MainActivityView
        appRef = context.applicationContext as? WhiteLabelApplication
    }

    /**
     * A pull on the screen's swipe_refresh view calls [clearRefreshIndicator]; the layout's toolbar
     * (id toolbar) shows the screen's title as the action bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener { clearRefreshIndicator() }
        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.let {
            toolbar = it
            it.title = title
            setupToolbarToggle(it, hasToggleToolbar())
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        hostActivity = null
    }

    override fun onResume() {
        super.onResume()
        val key = menuItemKey
        // A screen without a menu item ("") leaves the menu's selection as it is.
        if (!key.isNullOrEmpty()) {
            (activity as? WhiteLabelMainActivity)?.bottomMenuOrDefault?.setSelectedKey(key)
        }
    }

    fun getLocalizedString(resId: Int): String = whiteLabelApplication.getString(resId)

    /** The progress dialog this screen shows while the server works, or null. */
    private var progressDialog: android.app.ProgressDialog? = null

    /** Shows a progress dialog over the screen (the activity and navigator hand theirs here). */
    @JvmOverloads
    fun showProgress(message: String? = null) {
        val context = activity ?: return
        val dialog = progressDialog ?: android.app.ProgressDialog(context).also { progressDialog = it }
        dialog.setMessage(message)
        dialog.show()
    }

    fun showSpinner() {
        showProgress(null)
    }

    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun hideKeyboard() {
        (activity as? WhiteLabelMainActivity)?.hideKeyboard()
    }

    /** Tells the user there is no connection when the device is offline. */
    fun showConnectionErrorIfOffline() {
        val main = activity as? WhiteLabelMainActivity ?: return
        if (!main.isNetworkConnected) {
            Toast.makeText(main, getLocalizedString(R.string.screens_no_connection), Toast.LENGTH_LONG).show()
        }
    }

    /** Hands the screen's toolbar to the activity as its action bar. */
    fun setupToolbarToggle(toolbar: androidx.appcompat.widget.Toolbar?, showToggle: Boolean) {
        if (toolbar == null) return
        actionBarHelper?.attachToolbar(toolbar, showToggle)
    }

    fun updateSwipeRefresh(enabled: Boolean) {
        swipeRefreshEnabled = enabled
        swipeRefreshLayout?.isEnabled = enabled
    }

    fun startSwipeRefreshing() {
        refreshing = true
        swipeRefreshLayout?.isRefreshing = true
    }

    fun showRefreshing() {
        startSwipeRefreshing()
    }

    fun stopRefreshing() {
        refreshing = false
        swipeRefreshLayout?.isRefreshing = false
    }

    /** The pull-to-refresh action; screens that fetch content override it. */
    open fun clearRefreshIndicator() {
        stopRefreshing()
    }

    open fun resetSwipeRefresh() {
        stopRefreshing()
    }

    /**
     * Runs the app's search again (the lists show what it brings into the cache); a screen that
     * is not resumed runs it when it resumes.
     */
    open fun reloadFromServer() {
        stopRefreshing()
        refreshPending = !isResumed
        if (!refreshPending) {
            whiteLabelApplication.sdk.search(whiteLabelApplication.searchCallback, whiteLabelApplication.buildSearch())
        }
    }

    /** Returns true when the screen consumed the back press. */
    open fun handleOnBackPressed(): Boolean = false

    /** The main activity asks the shown screen first when back is pressed. */
    override fun handleBackPressed(): Boolean = handleOnBackPressed()

    open fun onItemDeleted(card: DisplayableCard) {}

    open fun onItemIssued(card: DisplayableCard) {}

    open fun onIssuePending(card: DisplayableCard) {}

    open fun onDeleteClicked(card: DisplayableCard) {}

    open fun onSaveClicked(card: DisplayableCard) {}
}
