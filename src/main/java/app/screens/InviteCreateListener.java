/*
 * Routes an SDK message by a kind code fixed at construction. Kind 0 treats the target as an
 * InviteFragment and the message as a create-invite reply; every other kind passes a
 * verify-consumer reply to the static WhiteLabelNavigator handler. For a created invite, the
 * invite token is formatted into the localized share text, which is then handed to ShareHelper.
 */
package app.screens;

import android.content.Context;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ShareHelper;
import com.vallera.podifi.android.sdk.message.CreateInviteMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage;

import app.navigation.WhiteLabelNavigator;

public final class InviteCreateListener implements MessageListener {
   public final Object target;
   public final int kind;

   public InviteCreateListener(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onMessage(Object object) {
      // The casts follow kind, so a target or message of another type fails with
      // ClassCastException.
      switch (this.kind) {
         case 0:
            this.handleCreateInvite((InviteFragment) this.target, (CreateInviteMessage) object);
            return;
         default:
            WhiteLabelNavigator.handleVerifyMessage(
                  (WhiteLabelNavigator) this.target, (VerifyConsumerMessage) object);
            return;
      }
   }

   private void handleCreateInvite(InviteFragment fragment, CreateInviteMessage createInviteMessage) {
      fragment.hideProgress();
      // A null reply is treated as a failure; the progress indicator has already been hidden in
      // either case.
      if (createInviteMessage == null
         || createInviteMessage.getType() != CreateInviteMessage.Type.SUCCESS
      ) {
         UiHelper.showMessageResource(
            R.string.EE_INVITE_CREATE_FAILED,
            fragment.getContext());
      } else {
         ShareHelper shareHelper = new ShareHelper();
         String localizedString = fragment.getLocalizedString(R.string.EE_INVITE_SHARE_TEXT);
         String shareText = String.format(
            localizedString,
            createInviteMessage.getInvite().getInviteToken());
         Context context = fragment.getContext();
         shareHelper.share(
            new ShareHelper.ShareRequest(
                  shareText,
                  2),
            context);
      }
   }
}
