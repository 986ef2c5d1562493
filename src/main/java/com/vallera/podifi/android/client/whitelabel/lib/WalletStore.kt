package com.vallera.podifi.android.client.whitelabel.lib

import android.content.Context

/**
 * The consumer's stored wallet: the cards held by the app cache and the sync state kept in the
 * preferences.
 */
class WalletStore(context: Context) {
  private val application = context.applicationContext as WhiteLabelApplication

  /** Forgets the stored wallet, e.g. after a failed wallet sync. */
  fun clear() {
    application.appCache.clearWallet()
    application.userPrefs.clearWalletData()
  }
}
