package app.screens

import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.sdk.model.Invite

/** Confirmation of cancelling an invite: the server deletes it and the row goes. */
class InviteCancelConfirmListener(private val fragment: InviteFragment, private val invite: Invite) : ConfirmationListener {
    override fun onConfirm() {
        if (!fragment.isAdded) return
        fragment.showProgress(fragment.getLocalizedString(R.string.EE_INVITE_DELETE_ALERT_TITLE))
        fragment.podifiSdk.deleteInvite(InviteDeleteListener(fragment, invite), invite)
    }

    override fun onCancel() {}
}
