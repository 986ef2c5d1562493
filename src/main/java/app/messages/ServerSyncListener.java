package app.messages;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.SyncWithServerMessage;

/**
 * Result of a pull-to-refresh sync. The search result inside the sync is stored by the
 * application's global message listener; a failed sync marks the wallet as not synced, so the
 * wallet screen stops refreshing and shows the stored cards.
 */
public final class ServerSyncListener implements MessageListener<SyncWithServerMessage> {

    public final WhiteLabelApplication application;

    public ServerSyncListener(WhiteLabelApplication application) {
        this.application = application;
    }

    @Override
    public final void onMessage(SyncWithServerMessage message) {
        if (message == null || message.getType() != SyncWithServerMessage.Type.SUCCESS) {
            application.userPrefs.clearWalletSyncSuccess();
            application.appCache.invalidateWallet();
        }
    }
}
