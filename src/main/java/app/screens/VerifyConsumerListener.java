package app.screens;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage;

/**
 * The server's answer to completing a verification from a wallet link: once verified, the wallet
 * syncs so the offers that needed it unlock.
 */
public final class VerifyConsumerListener implements MessageListener<VerifyConsumerMessage> {
    public final WalletListFragment fragment;

    public VerifyConsumerListener(WalletListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessage(VerifyConsumerMessage message) {
        fragment.hideProgress();
        if (!fragment.isAdded()) {
            return;
        }
        if (message != null && message.getType() == VerifyConsumerMessage.Type.SUCCESS) {
            fragment.syncWalletWithServer();
        } else {
            UiHelper.showMessageResource(R.string.EE_GENERAL_FAILURE_MESSAGE, fragment.getContext());
        }
    }
}
