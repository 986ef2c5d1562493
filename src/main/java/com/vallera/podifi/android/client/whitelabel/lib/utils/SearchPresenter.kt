package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.View
import app.messages.ServerSyncListener
import app.navigation.NavigatorCallbacks
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.podifi.android.sdk.message.SearchResultMessage
import search.SearchScreen

/**
 * Presents the wallet's sync state: the banner telling that the wallet could not be brought up to
 * date (with a button to try again), and the screen whose progress a sync shows.
 */
class SearchPresenter(
    private val application: WhiteLabelApplication,
    private val navigator: NavigatorCallbacks?
) {
  /** The screen showing progress while a sync runs; null when none. */
  @JvmField
  var screen: SearchScreen? = null

  /** Whether the last wallet sync failed. */
  fun isLastSyncFailed(): Boolean {
    val prefs = application.userPrefs.preferences
    return prefs.contains(AppPreferences.walletSyncSuccess) && !prefs.getBoolean(AppPreferences.walletSyncSuccess, true)
  }

  /** Shows the banner while the last wallet sync failed; its button starts a new sync. */
  fun bindBanner(bannerView: BannerView) {
    if (!isLastSyncFailed()) {
      bannerView.visibility = View.GONE
      return
    }
    bannerView.messageText = StringUtils.getString(application, R.string.utils_wallet_out_of_date)
    bannerView.buttonText = StringUtils.getString(application, R.string.utils_try_again)
    bannerView.setButtonOnClickListener(View.OnClickListener {
      bannerView.visibility = View.GONE
      application.sdk.syncWithServer(ServerSyncListener(application))
    })
    bannerView.visibility = View.VISIBLE
  }

  /** A list of search results and whether its last refresh worked. */
  abstract class ListController {
    @JvmField
    val refreshState = RefreshState()

    abstract fun showSearchResults(message: SearchResultMessage?, animate: Boolean)
  }

  /** The outcome and time of a list's last refresh. */
  class RefreshState {
    var succeeded: Boolean? = null
      private set
    var refreshedAt: Long = 0L
      private set

    fun markSuccess() {
      succeeded = true
      refreshedAt = System.currentTimeMillis()
    }

    fun markFailure() {
      succeeded = false
      refreshedAt = System.currentTimeMillis()
    }
  }

  /** What a wallet sync result updates: the list, the presenter and the banner. */
  class SearchPresenterState(
      @JvmField val listController: ListController,
      @JvmField val presenter: SearchPresenter,
      @JvmField val bannerView: BannerView
  )
}
