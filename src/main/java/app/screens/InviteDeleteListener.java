/*
 * Handles the reply to deleting one invite from an InviteFragment's list. On success, the first
 * list item holding an equal invite is removed, the fragment re-appends its add-invite button to
 * the same list, and the adapter is refreshed on the main thread. A null or failed reply shows the
 * delete-failed message.
 */
package app.screens;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.DeleteInviteMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.model.Invite;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InviteDeleteListener implements MessageListener {
   public final InviteFragment fragment;
   public final Invite invite;

   public InviteDeleteListener(InviteFragment fragment, Invite invite) {
      this.fragment = fragment;
      this.invite = invite;
   }

   @Override
   public final void onMessage(Object object) {
      DeleteInviteMessage message = (DeleteInviteMessage)object;
      this.fragment.hideProgress();
      if(message != null && message.getType() == DeleteInviteMessage.Type.SUCCESS) {
         InviteFragment.InviteAdapter adapter = this.fragment.adapter;
         // A null adapter leaves nothing to update.
         if(adapter != null) {
            int lastIndex = adapter.getItems().size() - 1;
            // An empty list skips the search; otherwise indexes 0 to lastIndex are tried and only
            // the first match is removed. For example, items [A, B, C] with invite B remove index
            // 1 and stop.
            if(lastIndex >= 0) {
               int index = 0;
               while(true) {
                  if(Objects.equals(this.invite, ((InviteFragment.InviteItem)adapter.getItems().get(index)).invite)) {
                     adapter.getItems().remove(index);
                     break;
                  }
                  if(index == lastIndex) {
                     break;
                  }
                  index++;
               }
            }

            InviteFragment inviteFragment = adapter.fragmentRef.get();
            if(inviteFragment != null) {
               CopyOnWriteArrayList items = adapter.getItems();
               inviteFragment.appendAddInviteButton(items);
            }

            UiHelper.runOnMainThread(adapter::notifyDataSetChanged);
         }

      } else {
         UiHelper.showMessageResource(R.string.EE_INVITE_DELETE_FAILED, this.fragment.getContext());
      }
   }
}
