package app.verification;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage;

import app.screens.BaseFragment;

/**
 * The server's answer to a verification request sent from a verify dialog (e-mail or SMS): the
 * user is told the message was sent, or that it failed.
 */
public final class VerificationCallback implements MessageListener<VerifyConsumerMessage> {
    public final BaseFragment fragment;
    public final int kind;

    public VerificationCallback(BaseFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onMessage(VerifyConsumerMessage message) {
        fragment.hideProgress();
        if (fragment.getContext() == null) {
            return;
        }
        if (message != null && message.getType() == VerifyConsumerMessage.Type.SUCCESS) {
            UiHelper.showMessageResource(R.string.EE_MESSAGE_SENT, fragment.getContext());
        } else if (message != null && message.errorMessage != null) {
            UiHelper.showMessage(message.errorMessage, fragment.getContext());
        } else {
            UiHelper.showMessageResource(R.string.EE_GENERAL_FAILURE_MESSAGE, fragment.getContext());
        }
    }
}
