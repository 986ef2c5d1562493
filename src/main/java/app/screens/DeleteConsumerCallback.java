/*
 * Handles the reply to a consumer delete for a RegisterFragment: the progress indicator is hidden
 * first, whatever the outcome, and only a non-success result raises an alert.
 */
package app.screens;

import androidx.fragment.app.Fragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.FragmentMessageListener;
import com.vallera.podifi.android.sdk.message.DeleteConsumerMessage;

public final class DeleteConsumerCallback extends FragmentMessageListener {
   public final RegisterFragment fragment;

   public DeleteConsumerCallback(RegisterFragment registerFragment, Fragment host) {
      super(host);
      this.fragment = registerFragment;
   }

   @Override
   public final void handleMessage(Object result) {
      DeleteConsumerMessage message = (DeleteConsumerMessage)result;
      this.fragment.hideProgress();
      // Every type other than SUCCESS shows the general failure message and passes the reply
      // along; success adds nothing here.
      if(message.getType() != DeleteConsumerMessage.Type.SUCCESS) {
         AlertUtils.showErrorMessage(R.string.EE_GENERAL_FAILURE_MESSAGE, message, this.fragment.getContext());
      }
   }
}
